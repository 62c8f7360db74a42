<%@ include file="/jsp/common/taglibs.jspf" %>
<% se.c2.web.customfields.CustomFields.getCustomFieldPresenter(request).prepareIndex(request, response); %>
<div class="field"><label><c:out value="${customField.name}"/></label><br>
<input type="text" name="Free_${customField.id}" value="<c:out value="${value}"/>"></div>
