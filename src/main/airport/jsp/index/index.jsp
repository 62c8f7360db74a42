<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><airport:property function="GUI_Index" key="index.title"/></title></head>
<body>
<h1 id="indexTitle"><airport:property function="GUI_Index" key="index.title"/>: <c:out value="${asset.unformattedFileTitle}"/></h1>
<form method="post" action="processFolderIndex.do" id="indexForm">
<input type="hidden" name="assetId" value="${asset.assetId}">
<input type="hidden" name="date_format" value="yyyy-MM-dd">
<c:forEach var="field" items="${customFields}">
  <% request.setAttribute("action", 3); request.setAttribute("operationId", 3); %>
  <c:set var="customField" value="${field}" scope="request"/>
  <jsp:include page="/jsp/customfields/customField.jsp"/>
</c:forEach>
<h2><airport:property function="GUI_Index" key="folders"/></h2>
<c:forEach var="folder" items="${folderPaths}" varStatus="at">
  <div class="folder"><label><input type="checkbox" name="folderPath${at.index}" value="<c:out value="${folder.key}"/>" checked>
  <c:out value="${folder.value}"/></label></div>
</c:forEach>
<input type="submit" value="<airport:property function="GUI_Index" key="save"/>">
</form>
<c:if test="${not empty hardFacts}">
<dl id="hardFacts"><c:forEach var="fact" items="${hardFacts}">
  <dt><c:out value="${fact.customField.name}"/></dt><dd><c:out value="${fact.customFieldValueForList}"/></dd>
</c:forEach></dl>
</c:if>
</body>
</html>
