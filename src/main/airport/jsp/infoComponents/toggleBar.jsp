<%@ include file="/jsp/common/taglibs.jspf" %>
<%-- The side panel: its tabs, and the search forms or the basket when their tab is chosen --%>
<html>
<body>
<ul id="toggleBar">
<c:forEach var="tab" items="showFileExplorer,showSearch,showFileBasket">
  <li class="${tab == actionName ? 'chosen' : ''}"><a href="${tab == 'showSearch' ? 'toggleBarSearch.do' : tab == 'showFileBasket' ? 'toggleBarSelection.do' : 'assetToggleBar.do'}?tempParam=${tab}"><airport:property function="GUI_Search" key="${tab}"/></a></li>
</c:forEach>
</ul>
<c:if test="${actionName == 'showSearch'}"><%@ include file="/jsp/search/searchForm.jspf" %></c:if>
<c:if test="${actionName == 'showIndex'}"><iframe id="assetIndex" src="assetToggleBarIndex.do?assetId=<c:out value="${param.PhotoId}"/>" width="100%" height="600" frameborder="0"></iframe></c:if>
<c:if test="${actionName == 'showFileBasket'}"><%@ include file="/jsp/selection/basket.jspf" %></c:if>
</body>
</html>
