<%@ include file="/jsp/common/taglibs.jspf" %>
<%-- the files and folders of the request's dir, folders drawn by this page again --%>
<c:forEach var="file" items="${requestScope.dir.files}">
<li><label><input type="checkbox" name="file_${file.path}" value="1" checked> <c:out value="${file.name}"/> (<c:out value="${file.size}"/>)</label></li>
</c:forEach>
<c:forEach var="folder" items="${requestScope.dir.dirs}">
<li><c:out value="${folder.name}"/><ul><c:set var="dir" value="${folder}" scope="request"/><jsp:include page="archiveDirectory.jsp"/></ul></li>
</c:forEach>
