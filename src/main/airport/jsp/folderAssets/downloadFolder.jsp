<%@ include file="/jsp/common/taglibs.jspf" %>
<%-- the current folder as a zip: with or without its files and sub-folders; the size check shows
     the size of the files --%>
<html>
<head><title><airport:property function="GUI_Download" key="folder" escapeXml="true"/></title></head>
<body>
<p><airport:property function="GUI_Download" key="folder"/> <c:out value="${sessionScope.folderPath}"/></p>
<form method="post" action="downloadFolderTree.do" id="downloadFolder">
<label><input type="checkbox" name="entireTree" value="true"<c:if test="${param.entireTree == 'true'}"> checked</c:if>> <airport:property function="GUI_Download" key="entireTree"/></label><br>
<label><input type="checkbox" name="downloadFiles" value="true"<c:if test="${param.downloadFiles == 'true' || empty size}"> checked</c:if>> <airport:property function="GUI_Download" key="downloadFiles"/></label><br>
<c:if test="${not empty size}"><p id="size"><airport:property function="GUI_Download" key="size"/> <c:out value="${size}"/></p></c:if>
<button type="submit" formaction="downloadFolderSizeCheck.do"><airport:property function="GUI_Download" key="sizeCheck"/></button>
<button type="submit"><airport:property function="GUI_Download" key="download"/></button>
</form>
</body>
</html>
