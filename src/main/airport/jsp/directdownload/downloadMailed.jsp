<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><airport:property function="Order" key="downloadMailed" escapeXml="true"/></title></head>
<body>
<p id="downloadMailed"><airport:property function="Order" key="downloadMailed" escapeXml="true"/></p>
</body>
</html>
