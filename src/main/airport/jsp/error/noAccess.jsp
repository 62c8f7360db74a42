<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><airport:property function="GUI_Error" key="noAccess.title" escapeXml="true"/></title></head>
<body>
<h1 id="noAccess"><airport:property function="GUI_Error" key="noAccess.title" escapeXml="true"/></h1>
<p><airport:property function="GUI_Error" key="noAccess.message" escapeXml="true"/></p>
</body>
</html>
