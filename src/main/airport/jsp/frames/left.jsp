<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<body>
<c:set var="actionName" value="showFileExplorer"/>
<%@ include file="/jsp/infoComponents/tabs.jspf" %>
<h3><airport:property function="GUI_Header" key="menu.title"/></h3>
<ul id="menu">
<% se.c2.menu.Menu menu = (se.c2.menu.Menu) session.getAttribute("menu");
   if (menu != null) for (se.c2.menu.Option option : menu.getOptionsForLevel(0)) { %>
  <li><a href="<%= option.getLink() %>" target="<%= "logout".equals(option.getValue()) ? "_top" : "rightFrame" %>"><%= option.getLabel() %></a></li>
<% } %>
</ul>
<h3><airport:property function="GUI_Folder" key="library"/></h3>
<%-- the result pages have the library tree drawn again --%>
<script>function getFolderMenu() { top.theMenu.draw(); }</script>
<iframe name="folderTree" src="folderTree.do" width="100%" height="300" frameborder="0"></iframe>
<c:if test="${not empty searchCF}">
<h3><airport:property function="GUI_Header" key="search.title"/></h3>
<%-- advancedSearch.do reads the fields it was drawn with from the session --%>
<% session.setAttribute("searchCFCollection", new se.c2.business.search.SearchFacade(se.c2.business.entity.user.Session.getSession()).getSearchableCustomFields()); %>
<form name="searchForm" id="searchFields" action="advancedSearch.do" method="post" target="rightFrame">
<input type="hidden" name="searchMode" value="allFolders">
<c:forEach var="field" items="${searchCF}">
  <% request.setAttribute("action", 1); request.setAttribute("operationId", 1); %>
  <c:set var="customField" value="${field}" scope="request"/>
  <jsp:include page="/jsp/customfields/customField.jsp"/>
</c:forEach>
<input type="submit" value="<airport:property function="GUI_Search" key="search"/>">
</form>
</c:if>
</body>
</html>
