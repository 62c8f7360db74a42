<%@ include file="/jsp/common/taglibs.jspf" %>
<%-- the archives' folders and files; a ticked file is named file_<archive>,<folder>,...,<file> --%>
<html>
<head><title><c:out value="${unpackArchiveHeader}"/></title></head>
<body>
<h1><c:out value="${unpackArchiveHeader}"/></h1>
<form method="post" action="unpackInsert.do" id="files">
<c:forEach var="archive" items="${archives}">
<p><c:out value="${archive.name}"/><c:if test="${not empty archive.errorMsg}"> <span class="error"><c:out value="${archive.errorMsg}"/></span></c:if></p>
<ul><c:set var="dir" value="${archive}" scope="request"/><jsp:include page="archiveDirectory.jsp"/></ul>
</c:forEach>
<button type="submit"><c:out value="${unpackButton}"/></button>
</form>
</body>
</html>
