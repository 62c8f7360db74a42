<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><airport:property function="Distribution" key="Home.title" escapeXml="true"/></title></head>
<body>
<p id="notify"><c:out value="${notify}"/></p>
<p><a href="${empty requestScope['return'] ? 'publicationHome.do' : requestScope['return']}"><airport:property function="Distribution" key="back"/></a></p>
</body>
</html>
