<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><airport:property function="GUI_Login" key="register" escapeXml="true"/></title>
<script type="text/javascript">
function init() { document.forms['selfRegistrationForm'].elements['email'].focus(); }
</script>
</head>
<body onload="${onLoad}">
<h1 id="selfRegistration"><airport:property function="GUI_Login" key="register" escapeXml="true"/></h1>
<c:if test="${not empty errorMsg}"><p class="error" id="errorMsg"><c:out value="${errorMsg}"/></p></c:if>
<form name="selfRegistrationForm" method="post" action="bongSelfRegistration.do">
  <input type="hidden" name="postingPage" value="SelfRegistration">
  <table>
    <tr><td><airport:property function="GUI_Login" key="userNameOrEmail"/></td><td><input type="text" name="userNameOrEmail" value="<c:out value="${param.userNameOrEmail}"/>"></td></tr>
    <tr><td><airport:property function="GUI_Login" key="email"/></td><td><input type="text" name="email"></td></tr>
    <tr><td><airport:property function="GUI_Login" key="name"/></td><td><input type="text" name="name"></td></tr>
    <tr><td><airport:property function="GUI_Login" key="company"/></td><td><input type="text" name="company"></td></tr>
  </table>
  <input type="submit" value="<airport:property function="GUI_Login" key="register"/>">
</form>
</body>
</html>
