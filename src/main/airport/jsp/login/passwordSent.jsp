<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><airport:property function="GUI_Login" key="forgotPassword.title" escapeXml="true"/></title></head>
<body>
<h1><airport:property function="GUI_Login" key="forgotPassword.title" escapeXml="true"/></h1>
<c:choose>
  <c:when test="${not empty errorMsg}"><p class="error" id="errorMsg"><c:out value="${errorMsg}"/></p></c:when>
  <c:when test="${lockUsr}"><p id="requestSent"><airport:property function="GUI_Login" key="forgotPassword.requestSent"/></p></c:when>
  <c:otherwise><p id="passwordSent"><airport:property function="GUI_Login" key="forgotPassword.sent"/></p></c:otherwise>
</c:choose>
<p><a href="${fromUsa == 'true' ? 'usaLogin.do' : 'loginPage.do'}"><airport:property function="GUI_Login" key="backToLogin"/></a></p>
</body>
</html>
