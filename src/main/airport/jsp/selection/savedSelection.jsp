<%@ include file="/jsp/common/taglibs.jspf" %>
<%-- One saved basket, ten files a page, with the links to page, load and delete it --%>
<html>
<head><title><c:out value="${Selection.name}"/></title></head>
<body>
<h1 id="selectionName"><c:out value="${Selection.name}"/></h1>
<p><airport:property function="GUI_Selection" key="createdBy" escapeXml="true"/>: <c:out value="${Selection.createdBy}"/></p>
<p id="paging"><span id="first">${firstImage}</span>-<span id="last">${lastImage}</span> / <span id="total">${totalImages}</span>
  <a href="removeSelection.do?key=${Selection.key}&amp;page=${page}&amp;operation=first"><airport:property function="GUI_Selection" key="first"/></a>
  <a href="removeSelection.do?key=${Selection.key}&amp;page=${page}&amp;operation=previous"><airport:property function="GUI_Selection" key="previous"/></a>
  <c:if test="${lastPage != 'true'}"><a href="removeSelection.do?key=${Selection.key}&amp;page=${page}&amp;operation=next"><airport:property function="GUI_Selection" key="next"/></a></c:if>
  <a href="removeSelection.do?key=${Selection.key}&amp;page=${page}&amp;operation=last"><airport:property function="GUI_Selection" key="last"/></a></p>
<table id="assets">
<c:forEach var="asset" items="${assets.assets}">
  <tr><td><img src="DocumentInspectorControl/${asset.assetId}/thumb_f9" alt="" border="0"></td>
    <td class="fileName"><c:out value="${asset.getCustomFieldValueForList(98)}"/></td></tr>
</c:forEach>
</table>
<p><a href="loadSelection.do?key=${Selection.key}"><airport:property function="GUI_Selection" key="load"/></a>
  <a href="removeSelection.do?actionName=delete&amp;key=${Selection.key}"><airport:property function="GUI_Selection" key="delete"/></a>
  <a href="loadSelections.do"><airport:property function="GUI_Selection" key="saved"/></a></p>
</body>
</html>
