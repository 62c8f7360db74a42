<%@ include file="/jsp/common/taglibs.jspf" %>
<%-- the asset's folders in the order of the session's folderPathsIds; those left ticked are kept --%>
<html>
<head><title><airport:property function="GUI_FolderAssets" key="folders" escapeXml="true"/></title></head>
<body>
<p><airport:property function="GUI_FolderAssets" key="folders"/> <c:out value="${sessionScope.asset.getCustomFieldValue(98)}"/></p>
<form method="post" action="processRemoveFromFolder.do" id="folders">
<c:forEach var="folder" items="${folderPaths}" varStatus="i">
<label><input type="checkbox" name="folderPath${i.index}" value="1" checked> <c:out value="${folder}"/></label><br>
</c:forEach>
<button type="submit"><airport:property function="GUI_FolderAssets" key="save"/></button>
</form>
</body>
</html>
