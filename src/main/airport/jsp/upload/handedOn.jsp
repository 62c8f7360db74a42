<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><airport:property function="GUI_Header" key="uploadHome.title" escapeXml="true"/></title></head>
<body>
<p id="handedOn"><airport:property function="GUI_Upload" key="handedOn" escapeXml="true"/></p>
<p><a href="uploadHome.do"><airport:property function="GUI_Upload" key="back" escapeXml="true"/></a></p>
</body>
</html>
