<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><airport:property function="GUI_Error" key="sessionExpired.title" escapeXml="true"/></title></head>
<body>
<h1 id="sessionExpired"><airport:property function="GUI_Error" key="sessionExpired.title" escapeXml="true"/></h1>
<p><airport:property function="GUI_Error" key="sessionExpired.message" escapeXml="true"/></p>
<p><a href="${pageContext.request.contextPath}/loginPage.do" target="_top"><airport:property function="GUI_Login" key="submit"/></a></p>
</body>
</html>
