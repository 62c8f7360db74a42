<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><airport:property function="GUI_Login" key="AirportLogin.ApplicationName" escapeXml="true"/></title>
<script type="text/javascript">
function init() { document.forms['selfRegLoginForm'].elements['userNameOrEmail'].focus(); }
</script>
</head>
<body onload="${onLoad}">
<h1 id="${pageName}"><airport:property function="GUI_Login" key="AirportLogin.ApplicationName" escapeXml="true"/></h1>
<c:if test="${not empty errorMsg}"><p class="error" id="errorMsg"><c:out value="${errorMsg}"/></p></c:if>
<form name="selfRegLoginForm" method="post" action="selfRegLogin.do">
  <airport:property function="GUI_Login" key="userNameOrEmail"/> <input type="text" name="userNameOrEmail">
  <input type="submit" value="<airport:property function="GUI_Login" key="submit"/>">
</form>
<c:if test="${enableLink}">
  <p><a id="register" href="bongSelfRegistration.do?postingPage=SelfRegLogin"><airport:property function="GUI_Login" key="register"/></a></p>
</c:if>
</body>
</html>
