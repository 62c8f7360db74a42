<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><airport:property function="GUI_UserAdmin" key="newTitle" escapeXml="true"/></title></head>
<body>
<h1><airport:property function="GUI_UserAdmin" key="newTitle" escapeXml="true"/></h1>
<c:set var="formAction" value="processNewUser.do"/>
<c:set var="editing" value="${false}"/>
<%@ include file="userForm.jspf" %>
</body>
</html>
