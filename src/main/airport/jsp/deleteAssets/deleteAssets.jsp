<%@ include file="/jsp/common/taglibs.jspf" %>
<%-- the basket's assets; those ticked (delete_<assetId>) are deleted after the next page --%>
<html>
<head><title><airport:property function="GUI_DeleteAssets" key="title" escapeXml="true"/></title></head>
<body>
<p><c:out value="${headerInfo}"/></p>
<c:choose><c:when test="${empty assets}"><p id="noAssets"><airport:property function="GUI_DeleteAssets" key="noAssets"/></p></c:when>
<c:otherwise>
<form method="post" action="deleteAssetsNotification.do" id="deleteAssets">
<table id="assets">
<tr><th></th><th><airport:property function="GUI_DeleteAssets" key="fileName"/></th><th><airport:property function="GUI_DeleteAssets" key="fileType"/></th>
<th><airport:property function="GUI_DeleteAssets" key="fileSize"/></th></tr>
<c:forEach var="asset" items="${assets}"><c:set var="info" value="${deleteAssetCustomFieldsMap[asset.assetId]}"/>
<tr><td><input type="checkbox" name="delete_${asset.assetId}" value="1" checked></td><td><c:out value="${info.fileName}"/></td>
<td><c:out value="${info.fileType}"/></td><td><c:out value="${info.fileSize}"/></td></tr>
</c:forEach>
</table>
<button type="submit"><airport:property function="GUI_DeleteAssets" key="continue"/></button>
</form>
</c:otherwise></c:choose>
</body>
</html>
