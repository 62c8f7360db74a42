<%@ include file="/jsp/common/taglibs.jspf" %>
<%-- The popup folder tree. Its leftFrame holds the tree (frame folderTree, drawn from theMenu of this
     window); the chosen folder goes to the popup bucket with the ActionName the opener gave, or to the
     page of the parameter action as its destinationPath. The bucket answers in commFrame and calls
     this window's and its opener's trees. --%>
<c:choose><c:when test="${param.frame == 'tree'}">
<html><body style="margin: 0"><iframe name="folderTree" src="folderTree.do" width="100%" height="300" frameborder="0"></iframe></body></html>
</c:when><c:otherwise>
<html>
<head><title><airport:property function="GUI_FolderAssets" key="chooseFolder" escapeXml="true"/></title>
<script>var contextPath = '${pageContext.request.contextPath}/';</script>
<script src="javascript/folderMenu.js"></script>
<script>
// here a click only chooses the folder
function myOnClickFunction(me, name) {
}

function relodWithDelayedReTry() {
    setTimeout(function () { theMenu.draw(); }, 200);
}

function choose() {
    var path = theMenu.path(theMenu.selected), action = '<c:out value="${param.ActionName}"/>';
    if (action == '') {
        top.frames['leftFrame'].location = contextPath + '<c:out value="${param.action}"/>?destinationPath=' + path;
        return false;
    }
    var values = {ActionName: action, destinationPath: path, path: path, type: '<c:out value="${param.type}"/>',
        assetId: '<c:out value="${param.assetId}"/>', referencePath: 'top.opener.top', instanceName: 'theMenu'};
    // the answer opens "moveFilesConfirmation.do" beside the bucket, the others "../<page>.do"
    var url = contextPath + (action == 'MoveFilesTo' ? '' : 'servlet/') + 'BucketControl?instance=popUpFolderTreeMenu';
    for (var name in values) {
        url += '&bucketSelect=' + encodeURIComponent(name + '#' + values[name]);
    }
    top.frames['commFrame'].location = url;
    return false;
}
</script></head>
<body>
<iframe name="leftFrame" src="popUpFolderTree.do?frame=tree" width="100%" height="320" frameborder="0"></iframe>
<form onsubmit="return choose()"><input type="submit" value="<airport:property function="GUI_FolderAssets" key="chooseFolder" escapeXml="true"/>"></form>
<iframe name="commFrame" src="about:blank" style="display: none"></iframe>
</body>
</html>
</c:otherwise></c:choose>
