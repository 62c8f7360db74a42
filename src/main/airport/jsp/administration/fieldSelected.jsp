<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><c:out value="${fieldName}"/></title>
<script type="text/javascript">
// Joins the texts of the new value (one per language, "}" between them) into one "new|..." entry.
function addValue(form) {
  var texts = [];
  for (var i = 0; i < form.elements.length; i++) {
    if (form.elements[i].name.indexOf('text_') === 0) texts.push(form.elements[i].value);
  }
  form.selectedValues.value = 'new|' + texts.join('}');
  return true;
}
</script>
</head>
<body>
<h1 id="fieldName"><c:out value="${fieldName}"/></h1>
<table id="values">
<c:forEach var="entry" items="${codeValueMap}">
  <c:set var="code" value="${entry.key.substring(0, entry.key.indexOf('@'))}"/>
  <tr>
    <td class="value"><c:out value="${entry.value}"/></td>
    <c:url var="changeUrl" value="changeFieldValue.do"><c:param name="cfId" value="${id}"/><c:param name="code" value="${entry.key}"/></c:url>
    <td><a href="<c:out value="${changeUrl}"/>"><airport:property function="GUI_CustomFields" key="change"/></a></td>
    <td><form method="post" action="processEditDomainValues.do">
      <input type="hidden" name="cfId" value="${id}">
      <input type="hidden" name="selectedValues" value="removed|<c:out value="${code}"/>@<c:out value="${entry.value}"/>">
      <input type="submit" value="<airport:property function="GUI_CustomFields" key="remove"/>">
    </form></td>
  </tr>
</c:forEach>
</table>
<h2><airport:property function="GUI_CustomFields" key="add"/></h2>
<form method="post" action="processEditDomainValues.do" onsubmit="return addValue(this)">
  <input type="hidden" name="cfId" value="${id}">
  <input type="hidden" name="selectedValues" value="">
  <c:forEach var="language" items="${languages}">
    <c:out value="${language}"/> <input type="text" name="text_${language}">
  </c:forEach>
  <input type="submit" value="<airport:property function="GUI_CustomFields" key="add"/>">
</form>
<p><a href="editDomainValues.do"><airport:property function="GUI_CustomFields" key="back"/></a></p>
</body>
</html>
