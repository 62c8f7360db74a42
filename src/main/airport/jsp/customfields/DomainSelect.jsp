<%@ include file="/jsp/common/taglibs.jspf" %>
<% se.c2.web.customfields.CustomFields.getCustomFieldPresenter(request).prepareIndex(request, response); %>
<div class="field"><label><c:out value="${customField.name}"/></label><br>
<select name="Domain_${customField.id}">
  <option value=""></option>
  <c:forEach var="element" items="${customField.domainValues.elements}">
    <option value="<c:out value="${element.code}"/>"<c:if test="${element.code == value}"> selected</c:if>><c:out value="${element.element}"/></option>
  </c:forEach>
</select></div>
