<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><airport:property function="GUI_Role" key="removeRole" escapeXml="true"/></title></head>
<body>
<h1><airport:property function="GUI_Role" key="removeRole"/> <c:out value="${param.roleName}"/></h1>
<form method="post" action="processRemoveRole.do" id="removeRole">
<input type="hidden" name="roleName" value="<c:out value="${param.roleName}"/>">
<input type="hidden" name="userSize" value="${userSize}">
<c:choose>
  <c:when test="${userSize == 0}">
    <p><airport:property function="GUI_Role" key="noUsers"/></p>
    <button type="submit" name="action" value="removeRoleWithoutUser"><airport:property function="GUI_Role" key="removeRole"/></button>
  </c:when>
  <c:otherwise>
    <p><airport:property function="GUI_Role" key="users"/></p>
    <table id="users">
    <c:forEach var="user" items="${userCol.users}">
      <tr>
        <td><input type="hidden" name="users" value="<c:out value="${user.login}"/>"><c:out value="${user.login}"/></td>
        <td><c:out value="${user.name}"/></td>
        <td><select name="newRole_<c:out value="${user.login}"/>">
        <c:forEach var="role" items="${roles}"><c:if test="${role.name != param.roleName}">
          <option value="<c:out value="${role.name}"/>"><airport:property function="RoleAdministration" key="${role.name}" defaultValue="${role.name}" escapeXml="true"/></option>
        </c:if></c:forEach>
        </select></td>
      </tr>
    </c:forEach>
    </table>
    <button type="submit" name="action" value="changeUsersRole"><airport:property function="GUI_Role" key="changeUsersRole"/></button>
    <button type="submit" name="action" value="removeRoleWithUsers"><airport:property function="GUI_Role" key="removeRoleWithUsers"/></button>
  </c:otherwise>
</c:choose>
</form>
</body>
</html>
