<%@ include file="/jsp/common/taglibs.jspf" %>
<%-- The active basket a page at a time (addSelection.do) and the form that saves it by name --%>
<html>
<head><title><airport:property function="GUI_Selection" key="saveTitle" escapeXml="true"/></title></head>
<body>
<h1><airport:property function="GUI_Selection" key="saveTitle" escapeXml="true"/></h1>
<p id="paging"><span id="first">${navigation.firstAssetInPage}</span>-<span id="last">${navigation.lastAssetInPage}</span>
  / <span id="total">${navigation.totalItems}</span>
  <a href="addSelection.do?ActionName=PREV_PAGE">&lt;</a> <a href="addSelection.do?ActionName=NEXT_PAGE">&gt;</a></p>
<table id="assets">
<c:forEach var="asset" items="${assets.assets}">
  <tr><td><img src="DocumentInspectorControl/${asset.assetId}/thumb_f9" alt="" border="0"></td>
    <td class="fileName"><c:out value="${asset.getCustomFieldValueForList(98)}"/></td></tr>
</c:forEach>
</table>
<%@ include file="/jsp/selection/saveForm.jspf" %>
</body>
</html>
