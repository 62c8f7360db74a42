<%@ include file="/jsp/common/taglibs.jspf" %>
<% se.c2.web.customfields.CustomFields.getCustomFieldPresenter(request).preparePreview(request, response); %>
<c:if test="${display}">
<div class="field"><label><c:out value="${customField.name}"/></label>: <span class="value" id="cf${customField.id}"><c:forEach var="word" items="${values}" varStatus="at"><c:choose><c:when test="${word == '<br>'}"><br></c:when><c:otherwise><c:if test="${not at.first}"> </c:if><c:out value="${word}"/></c:otherwise></c:choose></c:forEach></span></div>
</c:if>
