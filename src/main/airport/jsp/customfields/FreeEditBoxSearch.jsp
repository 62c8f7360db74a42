<%@ include file="/jsp/common/taglibs.jspf" %>
<% se.c2.web.customfields.CustomFields.getCustomFieldPresenter(request).prepareSearch(request, response); %>
<c:if test="${display}">
<div class="field"><label><c:out value="${customField.name}"/></label><br>
<input type="text" name="Free_${customField.id}"></div>
</c:if>
