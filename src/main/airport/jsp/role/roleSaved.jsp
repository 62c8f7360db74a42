<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><airport:property function="GUI_Role" key="roleSaved" escapeXml="true"/></title></head>
<body>
<h1 id="roleName"><c:out value="${roleName}"/></h1>
<p id="message"><airport:property function="GUI_Role" key="roleSaved"/></p>
<c:url var="rights" value="editRoleActions.do"><c:param name="roleName" value="${roleName}"/></c:url>
<p><a href="<c:out value="${rights}"/>"><airport:property function="GUI_Role" key="next"/>: <airport:property function="GUI_Role" key="rights"/></a></p>
</body>
</html>
