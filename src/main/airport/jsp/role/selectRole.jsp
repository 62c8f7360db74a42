<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><airport:property function="GUI_Folder" key="permissions" escapeXml="true"/></title></head>
<body>
<h1><airport:property function="GUI_Folder" key="permissions" escapeXml="true"/></h1>
<ul id="roles">
<c:forEach var="role" items="${sessionScope.rolesCol}">
  <li><a href="selectPermissions.do?roleName=<c:out value="${role.name}"/>"><c:out value="${role.name}"/></a></li>
</c:forEach>
</ul>
<p><a href="roleHome.do"><airport:property function="GUI_Role" key="back"/></a></p>
</body>
</html>
