<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><airport:property function="GUI_UserAdmin" key="editUserTitle" escapeXml="true"/></title></head>
<body>
<h1><airport:property function="GUI_UserAdmin" key="editUserTitle" escapeXml="true"/> <c:out value="${userParams.login}"/></h1>
<c:set var="formAction" value="processEditUser.do"/>
<c:set var="editing" value="${true}"/>
<%@ include file="userForm.jspf" %>
</body>
</html>
