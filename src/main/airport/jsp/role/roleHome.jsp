<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><airport:property function="GUI_Role" key="title" escapeXml="true"/></title></head>
<body>
<h1><airport:property function="GUI_Role" key="title" escapeXml="true"/></h1>
<p id="homeMsg"><c:out value="${homeMsg}"/></p>
<ul id="roleJobs">
  <li><a href="roleList.do"><airport:property function="GUI_Role" key="list"/></a></li>
  <li><a href="newRole.do"><airport:property function="GUI_Role" key="new"/></a></li>
  <li><a href="removeRoleList.do"><airport:property function="GUI_Role" key="remove"/></a></li>
  <li><a href="roleSelectionContentProviderList.do"><airport:property function="GUI_Role" key="contentProvider"/></a></li>
  <li><a href="selectRole.do"><airport:property function="GUI_Folder" key="permissions"/></a></li>
  <li><a href="actionsHelp.do"><airport:property function="GUI_Role" key="help"/></a></li>
</ul>
</body>
</html>
