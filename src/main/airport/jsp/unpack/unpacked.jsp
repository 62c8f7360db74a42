<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><airport:property function="GUI_Unpack" key="header" escapeXml="true"/></title></head>
<body>
<p id="done"><airport:property function="GUI_Unpack" key="insertFilesDone"/></p>
<p><a href="unpackArchives.do"><airport:property function="GUI_Unpack" key="insertFilesDoneButtonAnother"/></a></p>
</body>
</html>
