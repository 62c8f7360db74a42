<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><c:out value="${admintoolNewsHeadline}"/></title></head>
<body>
<h1><c:out value="${admintoolNewsHeadline}"/></h1>
<c:if test="${not empty headerInfo}"><p><c:out value="${headerInfo}"/></p></c:if>
<%@ include file="items.jspf" %>
<p><a href="home.do"><airport:property function="GUI_Header" key="home.title"/></a></p>
</body>
</html>
