<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><airport:property function="GUI_Folder" key="title" escapeXml="true"/></title></head>
<body>
<p id="message"><airport:property function="GUI_Folder" key="${pageName}" escapeXml="true"/> <b id="folderPath"><c:out value="${sessionScope.folderPath}"/></b></p>
<p><a href="administrateFolder.do"><airport:property function="GUI_Folder" key="title"/></a></p>
<%@ include file="refreshTree.jspf" %>
</body>
</html>
