<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><c:out value="${unpackArchiveHeader}"/></title></head>
<body>
<h1><c:out value="${unpackArchiveHeader}"/></h1>
<p><c:out value="${archiveIntro}"/></p>
<form method="post" action="unpackPrepare.do" id="archives">
<c:forEach var="archive" items="${chooseArchives}">
<label><input type="checkbox" name="archive_${archive.id}" value="1" checked> <c:out value="${archive.name}"/></label><br>
</c:forEach>
<button type="submit"><c:out value="${submitButton}"/></button>
</form>
</body>
</html>
