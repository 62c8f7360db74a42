<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><airport:property function="GUI_Role" key="fieldsFor" escapeXml="true"/></title></head>
<body>
<h1><airport:property function="GUI_Role" key="fieldsFor"/> <c:out value="${param.roleName}"/></h1>
<form method="post" action="saveCustomFieldsForActions.do" id="roleFields">
<input type="hidden" name="roleName" value="<c:out value="${param.roleName}"/>">
<table>
  <tr><th></th><c:forEach var="operation" items="${operations}"><th><airport:property function="RoleAdministration" key="${operation}" defaultValue="${operation}"/></th></c:forEach></tr>
<c:forEach var="field" items="${allCustomFields}">
  <tr>
    <td><c:out value="${field.name}"/></td>
    <c:forEach var="operation" items="${operations}">
      <td><input type="checkbox" name="${operation}_${field.id}" value="checked"<c:if test="${requestScope[operation][field]}"> checked</c:if>></td>
    </c:forEach>
  </tr>
</c:forEach>
</table>
<input type="submit" value="<airport:property function="GUI_Role" key="next"/>">
</form>
</body>
</html>
