<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><airport:property function="GUI_Login" key="forgotPassword.title" escapeXml="true"/></title></head>
<body>
<h1><airport:property function="GUI_Login" key="forgotPassword.title" escapeXml="true"/></h1>
<c:if test="${not empty errorMsg}"><p class="error" id="errorMsg"><c:out value="${errorMsg}"/></p></c:if>
<%-- processForgotPwd.do, or forgotPasswordAction.do given as handler --%>
<form name="forgotPwdForm" method="post" action="<c:out value="${empty param.handler ? 'processForgotPwd.do' : param.handler}"/>">
  <input type="hidden" name="fromUsa" value="<c:out value="${fromUsa}"/>">
  <input type="hidden" name="fromEhp" value="<c:out value="${fromEhp}"/>">
  <p><airport:property function="GUI_Login" key="forgotPassword.text"/></p>
  <input type="text" name="login">
  <input type="submit" value="<airport:property function="GUI_Login" key="forgotPassword.submit"/>">
</form>
</body>
</html>
