<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><airport:property function="GUI_Login" key="selfIdentified.title" escapeXml="true"/></title></head>
<body>
<h1><airport:property function="GUI_Login" key="selfIdentified.title" escapeXml="true"/></h1>
<c:if test="${not empty errorMsg}"><p class="error" id="errorMsg"><c:out value="${errorMsg}"/></p></c:if>
<form name="selfIdentifiedUserForm" method="post" action="selfIdentifiedUserAction.do">
  <input type="hidden" name="login" value="<c:out value="${empty login ? param.login : login}"/>">
  <table>
    <tr><td><airport:property function="GUI_Login" key="name"/></td><td><input type="text" name="name"></td></tr>
    <tr><td><airport:property function="GUI_Login" key="company"/></td><td><input type="text" name="company"></td></tr>
    <tr><td><airport:property function="GUI_Login" key="phone"/></td><td><input type="text" name="phone"></td></tr>
    <tr><td><airport:property function="GUI_Login" key="email"/></td><td><input type="text" name="email"></td></tr>
  </table>
  <input type="submit" value="<airport:property function="GUI_Login" key="submit"/>">
</form>
</body>
</html>
