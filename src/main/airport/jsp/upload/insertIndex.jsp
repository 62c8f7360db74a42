<%@ include file="/jsp/common/taglibs.jspf" %><%@ page import="se.c2.AirportContext,se.c2.engine.Engine,se.c2.business.customfield.CustomField,se.c2.business.customfield.CustomFieldManager,se.c2.util.resources.RM,java.util.*" %><%
  // the fields the user's role indexes, those the system fills left out
  Engine engine = (Engine) session.getAttribute("engine");
  List<CustomField> fields = new ArrayList<>();
  for (CustomField field : AirportContext.context().getCustomFieldManager().getAllCustomFields(
      engine.getSession().getUser().getDefaultRole(), 3, RM.getLanguage())) {
    if (!CustomFieldManager.isHardFact(field.getId()) && field.getWebCustomField(3) != null) {
      fields.add(field);
    }
  }
  request.setAttribute("indexFields", fields);
%>
<html>
<head><title><airport:property function="GUI_Upload" key="indexTitle" escapeXml="true"/></title></head>
<body>
<h1><airport:property function="GUI_Upload" key="indexTitle" escapeXml="true"/></h1>
<form method="post" action="processFileInsert.do">
<input type="hidden" name="ActionName" value="okIndexInsert">
<input type="hidden" name="myPath" value="<c:out value="${param.myPath}"/>">
<c:forEach var="field" items="${indexFields}">
  <p><label><c:out value="${field.name}"/></label><br>
  <c:choose>
    <c:when test="${field.type == 'Domain'}"><select name="Domain_${field.id}"><option value=""></option>
      <c:forEach var="element" items="${field.domainValues.elements}">
        <option value="<c:out value="${element.code}"/>"><c:out value="${element.element}"/></option>
      </c:forEach></select></c:when>
    <c:otherwise><input type="text" name="${field.implementedBy}_${field.id}"></c:otherwise>
  </c:choose></p>
</c:forEach>
<p><button><airport:property function="GUI_Upload" key="insert" escapeXml="true"/></button></p>
</form>
</body>
</html>
