<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><airport:property function="GUI_Header" key="uploadHome.title" escapeXml="true"/></title></head>
<body>
<c:if test="${not empty filesToInsert}">
<p><airport:property function="GUI_Upload" key="inserting" escapeXml="true"/></p>
<ul id="inserting"><c:forEach var="file" items="${filesToInsert}"><li><c:out value="${file.name}"/></li></c:forEach></ul>
</c:if>
<c:if test="${not empty requestScope.assets}">
<p><airport:property function="GUI_Upload" key="replaceTitle" escapeXml="true"/></p>
<form method="post" action="processInsert.do">
<input type="hidden" name="ActionName" value="okInsert">
<input type="hidden" name="skipReplace" value="true">
<input type="hidden" name="myPath" value="<c:out value="${param.myPath}"/>">
<table id="replace">
<c:forEach var="file" items="${sessionScope.filesInfo}" varStatus="n">
  <c:forEach var="asset" items="${requestScope.assets.assetsCollection}">
    <c:if test="${file.name.equalsIgnoreCase(asset.getCustomFieldValueForList(98))}">
    <tr><td><input type="checkbox" name="file" value="${n.index}">
      <input type="hidden" name="file_${n.index}" value="<c:out value="${file.fileName}"/>">
      <input type="hidden" name="assetReplace_${n.index}" value="${asset.assetId}"></td>
    <td><c:out value="${file.name}"/></td><td><airport:property function="GUI_Upload" key="replace" escapeXml="true"/> ${asset.assetId}</td></tr>
    </c:if>
  </c:forEach>
</c:forEach>
</table>
<p><button><airport:property function="GUI_Upload" key="replaceButton" escapeXml="true"/></button></p>
</form>
</c:if>
<p><a href="uploadHome.do"><airport:property function="GUI_Upload" key="back" escapeXml="true"/></a></p>
</body>
</html>
