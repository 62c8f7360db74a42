<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><airport:property function="GUI_CustomFields" key="title" escapeXml="true"/></title></head>
<body>
<h1><airport:property function="GUI_CustomFields" key="title" escapeXml="true"/></h1>
<p><airport:property function="GUI_CustomFields" key="chooseField"/></p>
<ul id="domainFields">
<c:forEach var="field" items="${domainCfList}">
  <li><a href="fieldSelected.do?id=${field.id}"><c:out value="${field.name}"/></a></li>
</c:forEach>
</ul>
</body>
</html>
