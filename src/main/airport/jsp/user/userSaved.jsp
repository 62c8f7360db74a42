<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><airport:property function="GUI_UserAdmin" key="newTitle" escapeXml="true"/></title></head>
<body>
<p class="message" id="message"><c:out value="${message}"/></p>
<c:if test="${not empty errorMsg}"><p class="error" id="errorMsg"><c:out value="${errorMsg}"/></p></c:if>
<p><a href="newUser.do?toAdmin=${toAdmin}"><airport:property function="GUI_UserAdmin" key="newTitle"/></a>
<a href="editUserList.do?toAdmin=${toAdmin}"><airport:property function="GUI_UserAdmin" key="editTitle"/></a></p>
</body>
</html>
