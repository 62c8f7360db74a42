<%@ include file="/jsp/common/taglibs.jspf" %>
<%-- The bong home page: the client's header, text and picture; administrators may edit it --%>
<html>
<head><title><c:out value="${pageTitle}"/></title></head>
<body>
<h1 id="header"><c:out value="${homepage.header}"/></h1>
<c:if test="${homepage.assetId > 0}"><img id="image" src="DocumentInspectorControl/${homepage.assetId}/thumb_f9" alt=""></c:if>
<p id="infoText"><c:out value="${homepage.infoText}"/></p>
<airport:webRights action="ENGINE.ROLEDETAILS.ADMIN"><p><a id="edit" href="getHomePageData.do"><airport:property function="GUI_Header" key="homePage.edit"/></a></p></airport:webRights>
<c:if test="${news_loaded == 'true'}">
<%@ include file="/jsp/news/items.jspf" %>
</c:if>
</body>
</html>
