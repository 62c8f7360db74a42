<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><c:out value="${fileTitle}"/></title></head>
<body>
<h1 id="fileTitle"><c:out value="${fileTitle}"/></h1>
<c:forEach var="field" items="${customFields}">
  <dl class="field"><dt><c:out value="${field.customField.name}"/></dt>
  <dd id="cf${field.customFieldId}"><c:forEach var="value" items="${field.allCustomFieldValuesForList}"><c:out value="${value}"/> </c:forEach></dd></dl>
</c:forEach>
<%@ include file="hardFacts.jspf" %>
<%@ include file="folders.jspf" %>
<c:if test="${restrictionState == '1'}"><p id="restricted"><airport:property function="GUI_Index" key="restricted"/></p></c:if>
<c:if test="${canIndex or isOwner}"><p><a id="indexLink" href="index.do?PhotoId=${empty param.assetId ? sessionScope.assetId : param.assetId}"><airport:property function="GUI_Index" key="index.title"/></a></p></c:if>
</body>
</html>
