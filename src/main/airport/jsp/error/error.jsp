<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><airport:property function="GUI_Error" key="error.title" escapeXml="true"/></title></head>
<body>
<h1 id="error"><airport:property function="GUI_Error" key="error.title" escapeXml="true"/></h1>
<p class="error" id="errorMsg"><c:choose><c:when test="${not empty errorMsg}"><c:out value="${errorMsg}"/></c:when>
<c:otherwise><airport:property function="Error" key="errorMessage" escapeXml="true"/></c:otherwise></c:choose></p>
<p><a href="javascript:history.back()"><airport:property function="GUI_Error" key="back"/></a></p>
</body>
</html>
