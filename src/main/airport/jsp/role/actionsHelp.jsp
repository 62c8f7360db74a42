<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><airport:property function="GUI_Role" key="help" escapeXml="true"/></title></head>
<body>
<h1><airport:property function="GUI_Role" key="help"/></h1>
<table id="actionsHelp">
<c:forEach var="entry" items="${sessionScope[sessionScope.helpActionNames]}">
  <tr><td><c:out value="${entry.key}"/></td><td><c:out value="${entry.value}"/></td></tr>
</c:forEach>
</table>
<p><a href="roleHome.do"><airport:property function="GUI_Role" key="back"/></a></p>
</body>
</html>
