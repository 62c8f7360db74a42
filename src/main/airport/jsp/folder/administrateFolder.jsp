<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><airport:property function="GUI_Folder" key="title" escapeXml="true"/></title></head>
<body>
<h1><airport:property function="GUI_Folder" key="title" escapeXml="true"/></h1>
<p id="folderSelected"><c:out value="${folderSelectedMessage1}"/><b id="folderPath"><c:out value="${sessionScope.folderPath}"/></b><c:out value="${folderSelectedMessage2}"/></p>
<p><c:out value="${node.description}"/></p>
<ul id="folderJobs">
  <li><a href="newFolder.do"><airport:property function="GUI_Folder" key="new"/></a></li>
  <li><a href="editFolder.do"><airport:property function="GUI_Folder" key="edit"/></a></li>
  <li><a href="moveFolder.do"><airport:property function="GUI_Folder" key="move"/></a></li>
  <li><a href="deleteFolder.do"><airport:property function="GUI_Folder" key="delete"/></a></li>
</ul>
<%-- the folder's assets, the basket and other folders; a popup tree chooses the other folder --%>
<c:set var="popUp" value="window.open(this.href, 'popUpTree', 'width=340,height=420'); return false"/>
<ul id="folderAssetJobs">
  <li><a href="downloadFolderPrepare.do"><airport:property function="GUI_FolderAssets" key="download"/></a></li>
  <li><a href="popUpFolderTree.do?ActionName=CopyFolder" onclick="${popUp}"><airport:property function="GUI_FolderAssets" key="copyFolder"/></a></li>
  <li><a href="popUpFolderTree.do?ActionName=Move" onclick="${popUp}"><airport:property function="GUI_FolderAssets" key="moveFolder"/></a></li>
  <li><a href="addFolderToBasket.do"><airport:property function="GUI_FolderAssets" key="folderToBasket"/></a></li>
  <li><a href="removeFolderFromBasket.do"><airport:property function="GUI_FolderAssets" key="folderFromBasket"/></a></li>
  <li><a href="addAssetsIntoFolder.do"><airport:property function="GUI_FolderAssets" key="basketIntoFolder"/></a></li>
  <li><a href="confirmRemoveFromFolder.do"><airport:property function="GUI_FolderAssets" key="basketFromFolder"/></a></li>
  <li><a href="popUpFolderTree.do?ActionName=CopyMultiFolder" onclick="${popUp}"><airport:property function="GUI_FolderAssets" key="copyBasket"/></a>
    (<a href="popUpFolderTree.do?action=copyToFolders.do" onclick="${popUp}"><airport:property function="GUI_FolderAssets" key="listed"/></a>,
    <a href="popUpFolderTree.do?ActionName=Copy&amp;type=Selection" onclick="${popUp}"><airport:property function="GUI_FolderAssets" key="keepBasket"/></a>)</li>
  <li><a href="popUpFolderTree.do?ActionName=MoveFilesTo" onclick="${popUp}"><airport:property function="GUI_FolderAssets" key="moveBasket"/></a>
    (<a href="popUpFolderTree.do?action=moveAssetToFolderConfirmation.do" onclick="${popUp}"><airport:property function="GUI_FolderAssets" key="listed"/></a>,
    <a href="popUpFolderTree.do?action=popUpBucketBuilderMultiMove.do" onclick="${popUp}"><airport:property function="GUI_FolderAssets" key="moveAll"/></a>)</li>
</ul>
<c:if test="${param.changed == '1'}"><%@ include file="refreshTree.jspf" %></c:if>
</body>
</html>
