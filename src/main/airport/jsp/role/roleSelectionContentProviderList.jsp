<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><airport:property function="GUI_Role" key="contentProviderRoles" escapeXml="true"/></title></head>
<body>
<h1><airport:property function="GUI_Role" key="contentProviderRoles"/></h1>
<form method="post" action="processRoleSelectionContentProvider.do" id="contentProviderRoles">
<c:forEach var="role" items="${contentProviderRoleMap}">
  <label><input type="checkbox" name="role" value="<c:out value="${role.key}"/>"<c:if test="${role.value}"> checked</c:if>>
  <airport:property function="RoleAdministration" key="${role.key}" defaultValue="${role.key}" escapeXml="true"/></label><br>
</c:forEach>
<input type="submit" value="<airport:property function="GUI_Role" key="save"/>">
</form>
</body>
</html>
