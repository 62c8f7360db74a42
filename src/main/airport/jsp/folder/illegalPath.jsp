<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<body>
<p class="error" id="errorMsg"><c:out value="${param.errorMsg}"/></p>
</body>
</html>
