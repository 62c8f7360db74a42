<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><airport:property function="GUI_Role" key="details" escapeXml="true"/></title></head>
<body>
<h1><c:choose><c:when test="${empty param.roleName}"><airport:property function="GUI_Role" key="new"/></c:when>
<c:otherwise><c:out value="${param.roleName}"/></c:otherwise></c:choose></h1>
<form method="post" action="saveRoleDetails.do" id="roleDetails">
<c:choose>
  <c:when test="${empty param.roleName}">
    <input type="hidden" name="isNewRole" value="true">
    <p><airport:property function="GUI_Role" key="name"/> <input type="text" name="roleName"></p>
  </c:when>
  <c:otherwise><input type="hidden" name="roleName" value="<c:out value="${param.roleName}"/>"></c:otherwise>
</c:choose>
<table>
  <tr><th></th><th><airport:property function="GUI_Role" key="label"/></th><th><airport:property function="GUI_Role" key="description"/></th></tr>
<c:forEach var="language" items="${languages}">
  <tr>
    <td><c:out value="${language}"/></td>
    <td><input type="text" name="roleLabel_${language}" value="<c:out value="${roleLabelsByLanguage[language]}"/>"></td>
    <td><input type="text" name="roleDescription_${language}" value="<c:out value="${roleDescriptionsByLanguage[language]}"/>"></td>
  </tr>
</c:forEach>
</table>
<input type="submit" value="<airport:property function="GUI_Role" key="save"/>">
</form>
</body>
</html>
