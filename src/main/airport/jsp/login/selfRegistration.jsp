<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><airport:property function="GUI_Login" key="register" escapeXml="true"/></title></head>
<body>
<h1><airport:property function="GUI_Login" key="register" escapeXml="true"/></h1>
<form name="selfRegistrationForm" method="post" action="selfRegistration.do">
  <input type="hidden" name="userType" value="<airport:property function="SelfRegistration" key="roleName" escapeXml="true"/>">
  <table>
    <tr><td><airport:property function="GUI_Login" key="name"/></td><td><input type="text" name="selfName"></td></tr>
    <tr><td><airport:property function="GUI_Login" key="company"/></td><td><input type="text" name="selfCompany"></td></tr>
    <tr><td><airport:property function="GUI_Login" key="email"/></td><td><input type="text" name="selfEmail"></td></tr>
    <tr><td><airport:property function="GUI_Login" key="phone"/></td><td><input type="text" name="selfTelephone"></td></tr>
    <tr><td><airport:property function="GUI_Login" key="address"/></td><td><input type="text" name="selfAddress"></td></tr>
  </table>
  <input type="submit" value="<airport:property function="GUI_Login" key="register"/>">
</form>
</body>
</html>
