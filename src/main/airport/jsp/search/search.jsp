<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><airport:property function="GUI_Search" key="title" escapeXml="true"/></title></head>
<body>
<h1 id="pageTitle"><airport:property function="GUI_Search" key="title" escapeXml="true"/></h1>
<%@ include file="/jsp/search/searchForm.jspf" %>
</body>
</html>
