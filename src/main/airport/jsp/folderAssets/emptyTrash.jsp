<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><airport:property function="GUI_FolderAssets" key="emptyTrash" escapeXml="true"/></title></head>
<body>
<c:choose>
<c:when test="${not empty deleteChilden}"><p id="emptied"><airport:property function="GUI_FolderAssets" key="trashEmptied"/></p></c:when>
<c:otherwise>
<p><airport:property function="GUI_FolderAssets" key="emptyTrashQuestion"/></p>
<form method="post" action="emptyTrash.do" id="emptyTrash">
<input type="hidden" name="doEmpty" value="true">
<button type="submit"><airport:property function="GUI_FolderAssets" key="emptyTrash"/></button>
</form>
</c:otherwise>
</c:choose>
</body>
</html>
