<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><airport:property function="GUI_Upload" key="send" escapeXml="true"/></title></head>
<body>
<h1><airport:property function="GUI_Upload" key="send" escapeXml="true"/></h1>
<form method="post" action="uploadServlet" enctype="multipart/form-data" target="transfer">
<input type="file" name="file"> <button><airport:property function="GUI_Upload" key="sendButton" escapeXml="true"/></button>
</form>
<iframe name="transfer" style="height: 3em; border: 0"></iframe>
<p><a href="closeTransfer.do"><airport:property function="GUI_Upload" key="done" escapeXml="true"/></a></p>
</body>
</html>
