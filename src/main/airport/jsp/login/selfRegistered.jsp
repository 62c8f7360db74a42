<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><airport:property function="GUI_Login" key="register" escapeXml="true"/></title></head>
<body>
<h1><airport:property function="GUI_Login" key="register" escapeXml="true"/></h1>
<p id="message"><c:out value="${message}"/></p>
<p><a href="loginPage.do"><airport:property function="GUI_Login" key="backToLogin"/></a></p>
</body>
</html>
