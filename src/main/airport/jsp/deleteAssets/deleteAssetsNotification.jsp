<%@ include file="/jsp/common/taglibs.jspf" %>
<%-- who downloaded the assets to delete; reason i (deleteReason<i>) is mailed to the downloaders of
     the i-th asset of the session's elementsMap --%>
<html>
<head><title><airport:property function="GUI_DeleteAssets" key="title" escapeXml="true"/></title></head>
<body>
<form method="post" action="deleteAssetsConfirmation.do" id="deleteAssets">
<c:forEach var="parameter" items="${param}"><c:if test="${parameter.key.startsWith('delete_')}">
<input type="hidden" name="<c:out value="${parameter.key}"/>" value="1"></c:if></c:forEach>
<c:choose><c:when test="${emptyStatistic == 'true'}"><p id="nobody"><airport:property function="GUI_DeleteAssets" key="nobodyDownloaded"/></p></c:when>
<c:otherwise>
<p><airport:property function="GUI_DeleteAssets" key="downloaded"/></p>
<c:forEach var="asset" items="${sessionScope.elementsMap}" varStatus="i">
<h3><c:out value="${asset.value[0].fileName}"/></h3>
<ul class="downloaders"><c:forEach var="download" items="${asset.value}">
<li><c:out value="${download.login}"/> <c:out value="${download.email}"/> <c:out value="${download.date}"/></li></c:forEach></ul>
<p><airport:property function="GUI_DeleteAssets" key="reason"/> <textarea name="deleteReason${i.index}"></textarea></p>
</c:forEach>
</c:otherwise></c:choose>
<button type="submit"><airport:property function="GUI_DeleteAssets" key="delete"/></button>
</form>
</body>
</html>
