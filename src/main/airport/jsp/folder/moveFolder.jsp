<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><airport:property function="GUI_Folder" key="move" escapeXml="true"/></title></head>
<body onload="top.moveFolderMenu.rmvChildren(-1); top.moveFolderMenu.selected = -1; top.moveFolderMenu.ask({ActionName: 'reloadMoveFolder'})">
<h1><airport:property function="GUI_Folder" key="move" escapeXml="true"/> <c:out value="${sessionScope.folderPath}"/></h1>
<p><c:out value="${folderMessage}"/></p>
<iframe name="folderTreeMoveFolder" src="folderTree.do?menu=moveFolderMenu" width="100%" height="300" frameborder="0"></iframe>
<%@ include file="folderRequest.jspf" %>
<script>
function move() {
    var source = '<c:out value="${path}"/>', destination = top.moveFolderMenu.path(top.moveFolderMenu.selected);
    if (destination == source) {
        alert('<airport:property function="FormOperations" key="sameFolderEntryMessage" escapeXml="true"/>');
    } else if (destination.indexOf(source + '.') == 0) {
        alert('<airport:property function="FormOperations" key="childFolderErrorMessage" escapeXml="true"/>');
    } else {
        folderRequest('move/' + destination, 'administrateFolder.do?changed=1');
    }
    return false;
}
</script>
<form onsubmit="return move()">
  <input type="submit" value="<airport:property function="GUI_Folder" key="moveHere" escapeXml="true"/>">
</form>
</body>
</html>
