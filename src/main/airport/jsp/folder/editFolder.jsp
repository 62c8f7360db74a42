<%@ include file="/jsp/common/taglibs.jspf" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<html>
<head><title><airport:property function="GUI_Folder" key="edit" escapeXml="true"/></title></head>
<body>
<h1><airport:property function="GUI_Folder" key="edit" escapeXml="true"/></h1>
<form name="editFolder" method="post" action="processAdministrateFolder.do">
  <p><airport:property function="GUI_Folder" key="name"/> <input type="text" name="folderName" value="<c:out value="${folderName}"/>"></p>
  <p><airport:property function="GUI_Folder" key="description"/> <textarea name="folderDescription"><c:out value="${folderNode.description}"/></textarea></p>
  <c:if test="${not empty created}">
  <p><airport:property function="GUI_Folder" key="created"/> <fmt:formatDate value="${created}" pattern="yyyy-MM-dd HH:mm"/> <c:out value="${folderNode.user}"/></p></c:if>
  <p><input type="submit" value="<airport:property function="GUI_Folder" key="save" escapeXml="true"/>"></p>
</form>
</body>
</html>
