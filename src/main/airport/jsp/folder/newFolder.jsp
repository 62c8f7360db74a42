<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><airport:property function="GUI_Folder" key="new" escapeXml="true"/></title></head>
<body>
<h1><airport:property function="GUI_Folder" key="new" escapeXml="true"/></h1>
<p><c:out value="${foldermessage}"/> <b><c:out value="${sessionScope.folderPath}"/></b></p>
<%@ include file="folderRequest.jspf" %>
<form name="newFolder" onsubmit="return folderRequest('add/' + encodeURIComponent(folderName.value) + '/'
    + encodeURIComponent(folderDescription.value), 'processNewFolder.do')">
  <p><airport:property function="GUI_Folder" key="name"/> <input type="text" name="folderName"></p>
  <p><airport:property function="GUI_Folder" key="description"/> <textarea name="folderDescription"></textarea></p>
  <p><c:out value="${userName}"/> <input type="submit" value="<airport:property function="GUI_Folder" key="create" escapeXml="true"/>"></p>
</form>
</body>
</html>
