<%@ include file="/jsp/common/taglibs.jspf" %><%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<html>
<head><title><airport:property function="GUI_Selection" key="savedTitle" escapeXml="true"/></title></head>
<body>
<h1><airport:property function="GUI_Selection" key="savedTitle" escapeXml="true"/></h1>
<c:if test="${not empty errorMsg}"><p id="errorMsg"><c:out value="${errorMsg}"/></p></c:if>
<c:choose>
<c:when test="${empty SelectionsList}"><p><airport:property function="GUI_Selection" key="none" escapeXml="true"/></p></c:when>
<c:otherwise>
<table id="savedSelections">
  <tr>
    <th><airport:property function="GUI_Selection" key="name" escapeXml="true"/></th>
    <th><airport:property function="GUI_Selection" key="createdBy" escapeXml="true"/></th>
    <th><airport:property function="GUI_Selection" key="expireDate" escapeXml="true"/></th>
    <th><airport:property function="GUI_Selection" key="files" escapeXml="true"/></th>
  </tr>
<c:forEach var="saved" items="${SelectionsList}">
  <tr>
    <td class="name"><c:out value="${saved.name}"/></td>
    <td><c:out value="${saved.createdBy}"/></td>
    <td><c:out value="${fn:substring(saved.expireDate, 0, 10)}"/></td>
    <td><c:out value="${fn:length(saved.assets)}"/></td>
    <td><a href="loadSelection.do?key=${saved.key}"><airport:property function="GUI_Selection" key="load"/></a></td>
    <td><a href="removeSelection.do?key=${saved.key}"><airport:property function="GUI_Selection" key="view"/></a></td>
    <td><a href="removeSelection.do?actionName=delete&amp;key=${saved.key}"><airport:property function="GUI_Selection" key="delete"/></a></td>
  </tr>
</c:forEach>
</table>
</c:otherwise>
</c:choose>
<c:if test="${HasSelection == 'true'}">
<h2><airport:property function="GUI_Selection" key="saveTitle" escapeXml="true"/></h2>
<%@ include file="/jsp/selection/saveForm.jspf" %>
</c:if>
</body>
</html>
