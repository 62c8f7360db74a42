<%@ include file="/jsp/common/taglibs.jspf" %>
<%-- A content provider's files of one upload status (cfMode 0 not yet requested, 1 publishing requested,
     2 rejected, 3 published), each to put in the basket. The provider uploads files and asks for the
     basket's files to be published; the reviewer publishes them into folders or rejects them. --%>
<html>
<head><title><airport:property function="ContentProvider" key="title"/></title></head>
<body>
<h1 id="pageTitle"><airport:property function="ContentProvider" key="title"/> <c:out value="${sessionScope.modeContentProvider}"/>:
  <airport:property function="ContentProvider" key="status${cfMode}"/></h1>
<p id="modes"><c:forEach var="mode" items="0,1,2,3">
  <a id="mode${mode}" href="contentProviderSearch.do?cfMode=${mode}"><airport:property function="ContentProvider" key="status${mode}"/></a>
</c:forEach></p>
<c:choose>
<c:when test="${empty errorMsg and not empty assets and assets.size() > 0}">
<table id="files">
<c:forEach var="asset" items="${assets.assets}">
  <tr id="file${asset.assetId}"><td><img src="DocumentInspectorControl/${asset.assetId}/thumb_f9" alt=""></td>
  <td class="fileName"><c:out value="${asset.getCustomFieldValueForList(98)}"/></td>
  <td><form method="post" action="selection/${assets.isSelected(asset.assetId) ? 'remove' : 'add'}/${asset.assetId}" target="commFrame">
    <input type="submit" value="<airport:property function="GUI_Selection" key="${assets.isSelected(asset.assetId) ? 'removeOne' : 'add'}"/>"></form></td></tr>
</c:forEach>
</table>
</c:when>
<c:otherwise><p id="noFiles"><c:out value="${noResultsText}"/></p></c:otherwise>
</c:choose>
<c:if test="${not hasPublishAccess}">
<p><a id="upload" href="uploadContentProviderHome.do"><airport:property function="ContentProvider" key="upload"/></a></p>
<form id="request" method="post" action="requestPublish.do"><input type="hidden" name="mode" value="0">
  <airport:property function="ContentProvider" key="message"/> <textarea name="message"></textarea>
  <input type="submit" value="<airport:property function="ContentProvider" key="request"/>"></form>
</c:if>
<c:if test="${hasPublishAccess}">
<form id="publish" method="post" action="publishFiles.do">
  <airport:property function="ContentProvider" key="destination"/> <input type="text" name="destinationPath">
  <a href="popUpFolderTree.do?action=publishFiles.do" target="_blank"><airport:property function="ContentProvider" key="chooseFolder"/></a>
  <input type="submit" value="<airport:property function="ContentProvider" key="publish"/>"></form>
</c:if>
<c:if test="${hasRejectAccess}">
<form id="reject" method="post" action="requestPublish.do"><input type="hidden" name="mode" value="1">
  <airport:property function="ContentProvider" key="message"/> <textarea name="message"></textarea>
  <input type="submit" value="<airport:property function="ContentProvider" key="reject"/>"></form>
</c:if>
</body>
</html>
