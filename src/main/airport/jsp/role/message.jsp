<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><airport:property function="GUI_Role" key="title" escapeXml="true"/></title></head>
<body>
<p id="message"><c:out value="${message}"/></p>
<p><a href="roleHome.do"><airport:property function="GUI_Role" key="back"/></a></p>
</body>
</html>
