<%@ include file="/jsp/common/taglibs.jspf" %>
<% se.c2.web.customfields.CustomFields.getCustomFieldPresenter(request).preparePreview(request, response); %>
<div class="field"><label><c:out value="${customField.name}"/></label>: <span class="value" id="cf${customField.id}"><c:out value="${value}"/></span></div>
