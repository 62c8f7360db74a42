<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><c:out value="${admintoolNewsHeadline}"/></title></head>
<body>
<p><c:out value="${admintoolNewsHeadline}"/></p>
<c:if test="${not empty headerInfo}"><p><c:out value="${headerInfo}"/></p></c:if>
<c:choose><c:when test="${empty newsItem}"><p id="noNews"><airport:property function="UpdatedNews" key="noNews"/></p></c:when>
<c:otherwise>
<h1 id="newsHeader">${newsItem.header}</h1>
<p id="newsAuthor"><c:out value="${newsItem.author}"/></p>
<c:if test="${newsItem.assetId > 0}"><img id="newsImage" src="DocumentInspectorControl/${newsItem.assetId}/thumb_f<airport:property function="UpdatedNews" key="ImageFormat"/>" alt=""></c:if>
<p id="newsSummary">${newsItem.summary}</p>
<div id="newsBody">${newsItem.body}</div>
</c:otherwise></c:choose>
<p><a href="home.do"><airport:property function="GUI_Header" key="home.title"/></a></p>
</body>
</html>
