<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><airport:property function="GUI_Login" key="changePassword.title" escapeXml="true"/></title></head>
<body>
<h1><airport:property function="GUI_Login" key="changePassword.title" escapeXml="true"/></h1>
<c:if test="${not empty errorMsg}"><p class="error" id="errorMsg"><c:out value="${errorMsg}"/></p></c:if>
<%-- changeLogin.do and skipChangePassword.do, or the brand-engine pair given as changeHandler and skipHandler --%>
<form name="changeLoginForm" method="post" action="<c:out value="${empty param.changeHandler ? 'changeLogin.do' : param.changeHandler}"/>">
  <table>
    <tr><td><airport:property function="GUI_Login" key="login"/></td><td><input type="text" name="loginChange" value="<c:out value="${login}"/>"></td></tr>
    <tr><td><airport:property function="GUI_Login" key="password"/></td><td><input type="password" name="passwordChange"></td></tr>
    <tr><td><airport:property function="GUI_Login" key="newPassword"/></td><td><input type="password" name="newPassword"></td></tr>
    <tr><td><airport:property function="GUI_Login" key="confirmPassword"/></td><td><input type="password" name="confirmPassword"></td></tr>
  </table>
  <input type="submit" value="<airport:property function="GUI_Login" key="changePassword.submit"/>">
</form>
<c:if test="${skip == 'true'}">
  <p><a id="skip" href="<c:out value="${empty param.skipHandler ? 'skipChangePassword.do' : param.skipHandler}"/>"><airport:property function="GUI_Login" key="changePassword.skip"/></a></p>
</c:if>
</body>
</html>
