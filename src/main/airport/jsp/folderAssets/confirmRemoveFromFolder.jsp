<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><airport:property function="GUI_FolderAssets" key="removeFromFolder" escapeXml="true"/></title></head>
<body>
<p><airport:property function="GUI_FolderAssets" key="removeFromFolder"/> <c:out value="${folderName}"/></p>
<ul id="assets"><c:forEach var="asset" items="${removableAssets}"><li><c:out value="${asset.getCustomFieldValue(98)}"/></li></c:forEach></ul>
<form method="post" action="removeFromFolder.do" id="removeFromFolder">
<input type="hidden" name="assetIds" value="<c:out value="${assetIds}"/>">
<button type="submit"><airport:property function="GUI_FolderAssets" key="remove"/></button>
</form>
</body>
</html>
