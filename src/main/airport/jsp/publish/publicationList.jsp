<%@ include file="/jsp/common/taglibs.jspf" %><%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<html>
<head><title><c:out value="${props.title}"/></title></head>
<body>
<h1><c:out value="${props.title}"/></h1>
<c:if test="${not empty errorMsg}"><p class="error" id="errorMsg"><c:out value="${errorMsg}"/></p></c:if>
<%@ include file="publications.jspf" %>
<p><a href="publicationHome.do"><airport:property function="Distribution" key="back"/></a></p>
</body>
</html>
