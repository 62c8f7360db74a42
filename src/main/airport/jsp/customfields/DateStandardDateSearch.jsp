<%@ include file="/jsp/common/taglibs.jspf" %>
<% se.c2.web.customfields.CustomFields.getCustomFieldPresenter(request).prepareSearch(request, response); %>
<div class="field"><label><c:out value="${customField.name}"/></label><br>
<select name="date_${customField.id}_Operation">
  <c:forEach var="operation" items="${operations}"><option value="${operation.id}"><c:out value="${operation.label}"/></option></c:forEach>
</select>
<input type="text" name="date0_${customField.id}" size="10">
<input type="text" name="date1_${customField.id}" size="10">
<input type="hidden" name="date_format_${customField.id}" value="<airport:property function="CustomField" key="dateFormat" defaultValue="yyyy-MM-dd"/>">
</div>
