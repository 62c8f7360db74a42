<%@ include file="/jsp/common/taglibs.jspf" %><%@ page import="se.c2.web.folder.FolderPaths" %>
<%-- the files a move put in the destination (its id path destinationPath) and those left because they lie in
     several folders: names in the request (moveAssetToFolderConfirmation.do, popUpBucketBuilderMultiMove.do) or
     assets in the session (moveFilesConfirmation.do, after the popup tree's MoveFilesTo) --%>
<html>
<head><title><airport:property function="GUI_FolderAssets" key="moved" escapeXml="true"/></title></head>
<body>
<p><airport:property function="GUI_FolderAssets" key="moved"/> <c:out value="${FolderPaths.getPathNameToDisplay(destinationPath)}"/></p>
<c:choose><c:when test="${not empty requestScope.destinationPath}">
<ul id="moved"><c:forEach var="name" items="${validFileNames}"><li><c:out value="${name}"/></li></c:forEach></ul>
<p><airport:property function="GUI_FolderAssets" key="notMoved"/></p>
<ul id="notMoved"><c:forEach var="name" items="${invalidFileNames}"><li><c:out value="${name}"/></li></c:forEach></ul>
</c:when><c:otherwise>
<ul id="moved"><c:forEach var="asset" items="${sessionScope.validFiles}"><li><c:out value="${asset.getCustomFieldValue(98)}"/></li></c:forEach></ul>
<p><airport:property function="GUI_FolderAssets" key="notMoved"/></p>
<ul id="notMoved"><c:forEach var="asset" items="${sessionScope.invalidFiles}"><li><c:out value="${asset.getCustomFieldValue(98)}"/></li></c:forEach></ul>
</c:otherwise></c:choose>
</body>
</html>
