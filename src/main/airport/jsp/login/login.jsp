<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head>
<title><airport:property function="GUI_Login" key="AirportLogin.ApplicationName" escapeXml="true"/></title>
<script type="text/javascript">
function submitLogin() { document.forms['loginForm'].submit(); }
</script>
</head>
<body>
<h1><airport:property function="GUI_Login" key="AirportLogin.ApplicationName" escapeXml="true"/></h1>
<airport:informationBar description="login"/>
<br clear="all">
<c:if test="${not empty errorMsg}"><p class="error" id="errorMsg"><c:out value="${errorMsg}"/></p></c:if>
<%-- login.do, or the other login action that forwards here with its name as handler --%>
<c:set var="handler" value="${empty param.handler ? 'login.do' : param.handler}"/>
<form name="loginForm" method="post" action="<c:out value="${handler}"/>">
  <input type="hidden" name="errorMsg" value="missingLoginData">
  <c:if test="${not empty param.lang}"><input type="hidden" name="lang" value="<c:out value="${param.lang}"/>"></c:if>
  <table>
    <tr><td><airport:property function="GUI_Login" key="login"/></td><td><input type="text" name="login"></td></tr>
    <tr><td><airport:property function="GUI_Login" key="password"/></td><td><input type="password" name="password"></td></tr>
    <tr><td><airport:property function="GUI_Login" key="language"/></td><td>
      <select name="language"><option value=""></option>
      <% for (String language : se.c2.util.resources.RM.getLanguages()) { %><option value="<%= language %>"><%= language %></option><% } %>
      </select></td></tr>
  </table>
  <airport:button name="Login" statusBtn="enabled" handler="${handler}" whoToCall="submitLogin"/>
  <input type="submit" value="<airport:property function="GUI_Login" key="submit"/>">
</form>
<p><a id="forgotPassword" href="forgotPassword.do"><airport:property function="GUI_Login" key="forgotPassword"/></a>
  &nbsp; <a id="register" href="selfRegistration.do"><airport:property function="GUI_Login" key="register"/></a></p>
</body>
</html>
