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
<c:if test="${param.changed == '1'}"><%@ include file="refreshTree.jspf" %></c:if>
</body>
</html>
