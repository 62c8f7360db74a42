<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><airport:property function="GUI_Error" key="error.title" escapeXml="true"/></title></head>
<body>
<h1 id="error"><airport:property function="GUI_Error" key="error.title" escapeXml="true"/></h1>
<p class="error" id="errorMsg"><c:out value="${errorMsg}"/></p>
<p><a href="javascript:history.back()"><airport:property function="GUI_Error" key="back"/></a></p>
</body>
</html>
