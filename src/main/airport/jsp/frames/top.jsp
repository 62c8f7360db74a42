<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><script type="text/javascript" src="javascript/BuildClassNoLang.js"></script></head>
<body>
<b><c:out value="${applicationName}"/></b> &nbsp; <c:out value="${engine.userName}"/> (<c:out value="${engine.role}"/>)
&nbsp; <airport:link linkVar="Logout" linkText="${airport:concat('', 'Logout')}" handler="processLogout.do" statusText="Logout"/>
<span id="chosen"></span> <span id="folderPath"></span>
<c:if test="${engine.role == 'GUEST'}">&nbsp; <a id="anonymousLogout" href="anonymousLogout.do" target="_top"><airport:property function="GUI_Login" key="anonymousLogout"/></a></c:if>
</body>
</html>
