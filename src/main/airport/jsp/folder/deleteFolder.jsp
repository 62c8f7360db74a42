<%@ include file="/jsp/common/taglibs.jspf" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<html>
<head><title><airport:property function="GUI_Folder" key="delete" escapeXml="true"/></title></head>
<body>
<h1><airport:property function="GUI_Folder" key="delete" escapeXml="true"/></h1>
<p id="folder"><b><c:out value="${sessionScope.folderPath}"/></b> <c:out value="${node.description}"/>
<c:if test="${not empty date}"><fmt:formatDate value="${date}" pattern="yyyy-MM-dd HH:mm"/></c:if></p>
<p><airport:property function="GUI_Folder" key="deleteConfirm"/></p>
<%@ include file="folderRequest.jspf" %>
<form onsubmit="return folderRequest('remove', 'administrateFolder.do?changed=1')">
  <input type="submit" value="<airport:property function="GUI_Folder" key="delete" escapeXml="true"/>">
</form>
</body>
</html>
