<%@ include file="/jsp/common/taglibs.jspf" %><%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<html>
<head><title><airport:property function="GUI_UserAdmin" key="editTitle" escapeXml="true"/></title></head>
<body>
<h1><airport:property function="GUI_UserAdmin" key="editTitle" escapeXml="true"/></h1>
<c:set var="searchPage" value="UserList"/>
<%@ include file="search.jspf" %>
<c:set var="removing" value="${false}"/>
<%@ include file="users.jspf" %>
<p><airport:webRights action="newUser.do"><a href="newUser.do?toAdmin=${toAdmin}"><airport:property function="GUI_UserAdmin" key="newTitle"/></a> </airport:webRights>
<airport:webRights action="removeUserList.do"><a href="removeUserList.do?toAdmin=${toAdmin}"><airport:property function="GUI_UserAdmin" key="removeTitle"/></a></airport:webRights></p>
</body>
</html>
