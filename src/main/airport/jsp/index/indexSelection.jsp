<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><airport:property function="GUI_Index" key="indexSelection.title"/></title></head>
<body>
<h1 id="indexTitle"><airport:property function="GUI_Index" key="indexSelection.title"/> (${assetsSize})</h1>
<%-- The checked fields get the form's values on every asset of the basket; the others keep theirs. --%>
<form method="post" action="processAssetIndex.do" id="indexForm">
<input type="hidden" name="date_format" value="yyyy-MM-dd">
<c:forEach var="field" items="${customFields}">
  <div class="include"><label><input type="checkbox" name="Include_${field.id}"<c:if test="${isChecked}"> checked</c:if>>
  <airport:property function="GUI_Index" key="include"/></label>
  <% request.setAttribute("action", 3); request.setAttribute("operationId", 3); %>
  <c:set var="customField" value="${field}" scope="request"/>
  <jsp:include page="/jsp/customfields/customField.jsp"/></div>
</c:forEach>
<input type="submit" value="<airport:property function="GUI_Index" key="save"/>">
</form>
<table id="assets">
<c:forEach var="asset" items="${assets.assets}">
  <c:set var="src" value="assetIconSrc${asset.assetId}"/>
  <c:set var="width" value="assetIconWidth${asset.assetId}"/>
  <c:set var="height" value="assetIconHeight${asset.assetId}"/>
  <c:set var="name" value="fileName${asset.assetId}"/>
  <c:if test="${not empty requestScope[src]}">
  <tr id="asset${asset.assetId}">
    <td><img src="<c:out value="${requestScope[src]}"/>" width="${requestScope[width]}" height="${requestScope[height]}" alt=""></td>
    <td><b><c:out value="${requestScope[name]}"/></b>
    <c:forEach var="value" items="${assetPreviewCustomFields[asset.assetId]}">
      <br><c:out value="${value.customField.name}"/>: <span class="cf${value.customFieldId}"><c:out value="${value.customFieldValueForList}"/></span>
    </c:forEach></td>
  </tr>
  </c:if>
</c:forEach>
</table>
<p><c:if test="${offset > 0}"><a href="indexSelection.do?offset=${offset - pageSize < 0 ? 0 : offset - pageSize}&amp;pageSize=${pageSize}${selTemp}"><airport:property function="GUI_Index" key="previous"/></a></c:if>
<c:if test="${offset + pageSize < assetsSize}"><a href="indexSelection.do?offset=${offset + pageSize}&amp;pageSize=${pageSize}${selTemp}"><airport:property function="GUI_Index" key="next"/></a></c:if></p>
</body>
</html>
