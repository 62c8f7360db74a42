<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><airport:property function="GUI_Role" key="list" escapeXml="true"/></title></head>
<body>
<h1><airport:property function="GUI_Role" key="list" escapeXml="true"/></h1>
<p><c:out value="${editRoleMsg}"/></p>
<table id="roles">
<c:forEach var="role" items="${adminRolesCol}">
  <tr>
    <td class="role"><c:out value="${role.name}"/></td>
    <td><airport:property function="${propFile}" key="${role.name}" escapeXml="true"/></td>
    <td><a href="editRole.do?roleName=${role.name}" title="${linkStatus}"><airport:property function="GUI_Role" key="details"/></a></td>
    <td><a href="editRoleActions.do?roleName=${role.name}"><airport:property function="GUI_Role" key="rights"/></a></td>
    <td><a href="editCustomFieldsForActions.do?roleName=${role.name}"><airport:property function="GUI_Role" key="fields"/></a></td>
    <td><a href="roleAccess.do?roleName=${role.name}"><airport:property function="GUI_Role" key="access"/></a></td>
  </tr>
</c:forEach>
</table>
<p><a href="roleHome.do"><airport:property function="GUI_Role" key="back"/></a></p>
</body>
</html>
