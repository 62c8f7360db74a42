<%@ include file="/jsp/common/taglibs.jspf" %>
<%-- where the chosen files go: a folder's id path, and whether the archive's folders are made there --%>
<html>
<head><title><c:out value="${insertArchiveHeader}"/></title></head>
<body>
<h1><c:out value="${insertArchiveHeader}"/></h1>
<p><c:out value="${intro}"/></p>
<c:if test="${not noFiles}">
<form method="post" action="unpack.do" id="unpack">
<p><c:out value="${chooseFolder}"/> <input type="text" name="destinationFolderPath" value="<c:out value="${path}"/>">
<c:out value="${folderSelectedMessage1}"/><c:out value="${sessionScope.folderPath}"/><c:out value="${folderSelectedMessage2}"/></p>
<p><c:out value="${folders}"/>
<label><input type="radio" name="folders" value="all" checked> <c:out value="${all}"/></label>
<label><input type="radio" name="folders" value="selected"> <c:out value="${selected}"/></label>
<label><input type="radio" name="folders" value="none"> <c:out value="${no}"/></label></p>
<button type="submit"><c:out value="${requestScope['continue']}"/></button>
</form>
</c:if>
</body>
</html>
