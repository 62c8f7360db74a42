<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><c:out value="${fileTitle}"/></title></head>
<body>
<h1 id="fileTitle"><c:out value="${fileTitle}"/></h1>
<c:choose><c:when test="${hasRightToAsset}"><img src="DocumentInspectorControl/${preAsset.assetId}/thumb_f${empty fileFormatDone ? 9 : fileFormatDone}" alt=""></c:when>
<c:otherwise><p id="noAccess"><airport:property function="GUI_Index" key="noAccess"/></p></c:otherwise></c:choose>
<p><c:out value="${fileType}"/> <c:out value="${fileFormat}"/></p>
<c:forEach var="field" items="${customFields}">
  <c:set var="customField" value="${field}" scope="request"/>
  <jsp:include page="/jsp/customfields/customField.jsp"/>
</c:forEach>
<%@ include file="hardFacts.jspf" %>
<p id="downloads"><airport:property function="GUI_Index" key="downloads"/>: ${downloads}
  <c:if test="${not empty downloadedby}">(<c:out value="${downloadedby}"/>)</c:if></p>
<c:if test="${not empty ownerName}"><p id="owner"><a href="mailto:<c:out value="${ownerEmail}"/>"><c:out value="${ownerName}"/></a></p></c:if>
<c:if test="${restrictionState == '1'}"><p id="restricted"><airport:property function="GUI_Index" key="restricted"/></p></c:if>
<c:if test="${not empty downloadRepresentations}"><ul id="representations">
  <c:forEach var="format" items="${downloadRepresentations}"><c:forEach var="size" items="${format.value}">
    <li>${format.key}: <c:out value="${size.key}"/> (${size.value})</li></c:forEach></c:forEach>
</ul></c:if>
<%@ include file="folders.jspf" %>
<p><a href="previewEngine.do?assetId=${preAsset.assetId}"><airport:property function="GUI_Index" key="view"/></a>
<c:if test="${canIndex}"> | <a id="indexLink" href="index.do?PhotoId=${preAsset.assetId}"><airport:property function="GUI_Index" key="index.title"/></a>
 | <a href="assetToggleBarRestrictions.do?assetId=${preAsset.assetId}"><airport:property function="GUI_Index" key="restrictions"/></a></c:if></p>
</body>
</html>
