<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><airport:property function="GUI_Role" key="accessFor" escapeXml="true"/></title></head>
<body>
<h1><airport:property function="GUI_Role" key="accessFor"/> <c:out value="${param.roleName}"/></h1>
<form method="post" action="saveRoleAccess.do" id="roleAccess">
<input type="hidden" name="roleName" value="<c:out value="${param.roleName}"/>">
<c:forEach var="role" items="${childRolesMap}">
  <label><input type="checkbox" name="${role.key}" value="checked" ${role.value}>
  <airport:property function="RoleAdministration" key="${role.key}" defaultValue="${role.key}" escapeXml="true"/></label><br>
</c:forEach>
<input type="submit" value="<airport:property function="GUI_Role" key="save"/>">
</form>
</body>
</html>
