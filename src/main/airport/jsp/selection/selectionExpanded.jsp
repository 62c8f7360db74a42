<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><airport:property function="GUI_Selection" key="basketTitle" escapeXml="true"/></title></head>
<body onload="try { <c:out value="${onLoad}"/> } catch (e) {}">
<h1 id="pageTitle"><airport:property function="GUI_Selection" key="basketTitle" escapeXml="true"/> ${SEactiveSelIndex}</h1>
<%@ include file="/jsp/selection/basket.jspf" %>
</body>
</html>
