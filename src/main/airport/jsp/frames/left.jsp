<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<body>
<h3><airport:property function="GUI_Header" key="menu.title"/></h3>
<ul id="menu">
<% se.c2.menu.Menu menu = (se.c2.menu.Menu) session.getAttribute("menu");
   if (menu != null) for (se.c2.menu.Option option : menu.getOptionsForLevel(0)) { %>
  <li><a href="<%= option.getLink() %>" target="<%= "logout".equals(option.getValue()) ? "_top" : "rightFrame" %>"><%= option.getLabel() %></a></li>
<% } %>
</ul>
<c:if test="${not empty searchCF}">
<h3><airport:property function="GUI_Header" key="search.title"/></h3>
<ul id="searchFields"><c:forEach var="field" items="${searchCF}"><li><c:out value="${field.label}"/></li></c:forEach></ul>
</c:if>
</body>
</html>
