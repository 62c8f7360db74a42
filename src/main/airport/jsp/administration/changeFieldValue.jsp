<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><airport:property function="GUI_CustomFields" key="change" escapeXml="true"/></title>
<script type="text/javascript">
// Joins the texts (one per language) into the "changed|code§text1}text2" entry.
function changeValue(form, code) {
  var texts = [];
  for (var i = 0; i < form.elements.length; i++) {
    if (form.elements[i].name.indexOf('text_') === 0) texts.push(form.elements[i].value);
  }
  form.selectedValues.value = 'changed|' + code + '\u00a7' + texts.join('}');
  return true;
}
</script>
</head>
<body>
<h1><airport:property function="GUI_CustomFields" key="change" escapeXml="true"/></h1>
<c:set var="code" value="${code.substring(code.indexOf('|') + 1, code.indexOf('@'))}"/>
<form method="post" action="processEditDomainValues.do" onsubmit="return changeValue(this, '<c:out value="${code}"/>')">
  <input type="hidden" name="cfId" value="<c:out value="${param.cfId}"/>">
  <input type="hidden" name="selectedValues" value="">
  <table>
  <c:forEach var="language" items="${languages}" varStatus="status">
    <tr<c:if test="${status.count == displayCode}"> class="current"</c:if>><td><c:out value="${language}"/></td>
      <td><input type="text" name="text_${language}" value="<c:out value="${values[status.index]}"/>"></td></tr>
  </c:forEach>
  </table>
  <input type="submit" value="<airport:property function="GUI_CustomFields" key="save"/>">
</form>
</body>
</html>
