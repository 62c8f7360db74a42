<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><airport:property function="GUI_FolderAssets" key="done" escapeXml="true"/></title></head>
<body>
<p id="done"><airport:property function="GUI_FolderAssets" key="done"/></p>
<p><a href="home.do"><airport:property function="GUI_Header" key="home.title"/></a></p>
</body>
</html>
