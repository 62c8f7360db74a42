<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><airport:property function="Distribution" key="newTitle" escapeXml="true"/></title></head>
<body onload="try { <c:out value="${onLoad}"/> } catch (e) {}">
<p class="error" id="errorMsg"><airport:property function="Distribution" key="notIndexed" escapeXml="true"/></p>
<ul id="notIndexed"><c:forEach var="name" items="${assets}"><li><c:out value="${name}"/></li></c:forEach></ul>
</body>
</html>
