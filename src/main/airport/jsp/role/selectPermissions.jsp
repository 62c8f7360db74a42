<%@ include file="/jsp/common/taglibs.jspf" %>
<%@ taglib prefix="folder" tagdir="/WEB-INF/tags" %>
<html>
<head><title><airport:property function="GUI_Folder" key="permissions" escapeXml="true"/></title></head>
<body>
<h1><airport:property function="GUI_Folder" key="permissions" escapeXml="true"/> <c:out value="${param.roleName}"/></h1>
<p><airport:property function="GUI_Folder" key="permissionsHelp"/></p>
<form name="permissions" method="post" action="confirmPermissions.do">
  <input type="hidden" name="roleName" value="<c:out value="${param.roleName}"/>">
  <folder:folderChecks menus="${nodeList.topMenus}"/>
  <p><input type="submit" value="<airport:property function="GUI_Folder" key="save" escapeXml="true"/>"></p>
</form>
</body>
</html>
