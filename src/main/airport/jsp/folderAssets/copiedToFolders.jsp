<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><airport:property function="GUI_FolderAssets" key="copied" escapeXml="true"/></title></head>
<body>
<c:if test="${errors == 'true'}"><p class="error"><airport:property function="GUI_FolderAssets" key="copyFailed"/></p></c:if>
<p><airport:property function="GUI_FolderAssets" key="copied"/></p>
<ul id="folders"><c:forEach var="folder" items="${folderList}"><li><c:out value="${folder}"/></li></c:forEach></ul>
</body>
</html>
