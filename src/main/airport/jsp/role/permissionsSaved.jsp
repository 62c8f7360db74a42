<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><airport:property function="GUI_Folder" key="permissions" escapeXml="true"/></title></head>
<body>
<p id="message"><airport:property function="GUI_Folder" key="permissionsSaved" escapeXml="true"/> <c:out value="${roleName}"/></p>
<p><a href="selectRole.do"><airport:property function="GUI_Role" key="back"/></a></p>
</body>
</html>
