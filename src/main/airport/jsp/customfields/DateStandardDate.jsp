<%@ include file="/jsp/common/taglibs.jspf" %>
<% se.c2.web.customfields.CustomFields.getCustomFieldPresenter(request).prepareIndex(request, response); %>
<%-- dateString is "year,month-1,day"; the form sends the date as yyyy-MM-dd (the form's date_format) --%>
<c:set var="date" value=""/>
<c:if test="${not empty dateString}"><c:set var="parts" value="${dateString.split(',')}"/>
  <c:set var="date" value="${parts[0]}-${parts[1] + 1 < 10 ? '0' : ''}${parts[1] + 1}-${parts[2] < 10 ? '0' : ''}${parts[2]}"/></c:if>
<div class="field"><label><c:out value="${customField.name}"/></label><br>
<input type="text" name="date_${customField.id}" value="${date}" size="10"></div>
<c:remove var="dateString" scope="request"/>
