<%@ include file="/jsp/common/taglibs.jspf" %>
<%-- The side panel: its tabs, and the search forms when the search tab is chosen --%>
<html>
<body>
<ul id="toggleBar">
<c:forEach var="tab" items="showFileExplorer,showSearch,showFileBasket">
  <li class="${tab == actionName ? 'chosen' : ''}"><a href="${tab == 'showSearch' ? 'toggleBarSearch.do' : 'assetToggleBar.do'}?tempParam=${tab}"><airport:property function="GUI_Search" key="${tab}"/></a></li>
</c:forEach>
</ul>
<c:if test="${actionName == 'showSearch'}"><%@ include file="/jsp/search/searchForm.jspf" %></c:if>
</body>
</html>
