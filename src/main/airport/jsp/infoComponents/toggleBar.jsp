<%@ include file="/jsp/common/taglibs.jspf" %>
<%-- The side panel: its tabs, and the search forms or the basket when their tab is chosen; the file
     explorer is the left frame --%>
<c:if test="${actionName == 'showFileExplorer'}"><jsp:forward page="/leftFrame.do"/></c:if>
<html>
<body>
<%@ include file="/jsp/infoComponents/tabs.jspf" %>
<c:if test="${actionName == 'showSearch'}"><%@ include file="/jsp/search/searchForm.jspf" %></c:if>
<c:if test="${actionName == 'showIndex'}"><iframe id="assetIndex" src="assetToggleBarIndex.do?assetId=<c:out value="${param.PhotoId}"/>" width="100%" height="600" frameborder="0"></iframe></c:if>
<c:if test="${actionName == 'showFileBasket'}"><%@ include file="/jsp/selection/basket.jspf" %></c:if>
</body>
</html>
