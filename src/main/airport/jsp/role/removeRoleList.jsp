<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><airport:property function="GUI_Role" key="remove" escapeXml="true"/></title></head>
<body>
<h1><airport:property function="GUI_Role" key="remove"/></h1>
<p><airport:property function="GUI_Role" key="chooseRole"/></p>
<table id="roles">
  <tr class="${color[1]}"><th><c:out value="${roleLabel}"/></th><th><c:out value="${roleDescription}"/></th></tr>
<c:forEach var="role" items="${adminRolesCol}" varStatus="row">
  <tr class="${color[row.index % 2]}">
    <td><a href="confirmRemoveRole.do?roleName=${role.name}"><airport:property function="RoleAdministration" key="${role.name}" defaultValue="${role.name}" escapeXml="true"/></a></td>
    <td><airport:property function="RoleAdministration" key="description_${role.name}" escapeXml="true"/></td>
  </tr>
</c:forEach>
</table>
</body>
</html>
