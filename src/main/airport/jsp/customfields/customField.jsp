<%@ include file="/jsp/common/taglibs.jspf" %><%--
  One custom field: request attributes action, operationId (Integer) and customField choose the view
  customfields/<Type><DisplayType>[Search|Preview|AP].jsp --%>
<% se.c2.web.customfields.CustomFields.includeCustomField(request, response); %>
<c:if test="${showField and not empty includeFile}"><airport:include jspFile="customfields/${includeFile}.jsp"/></c:if>
