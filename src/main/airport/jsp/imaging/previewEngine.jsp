<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><c:out value="${fileName}"/></title></head>
<body>
<h1 id="fileName"><c:out value="${fileName}"/></h1>
<c:if test="${temporaryImage}"><p id="temporary"><airport:property function="GUI_Index" key="temporaryImage"/></p></c:if>
<div id="viewer" data-family="${family}" data-format="<c:out value="${fileFormat}"/>">
  <img src="DocumentInspectorControl/${assetId}/3_${assetId}" style="max-width:${width}px;max-height:${height}px" alt="">
</div>
<p><a id="zoom" href="ZoomifyServlet?file=${zoomFile}&amp;requestType=1"><airport:property function="GUI_Index" key="zoom"/></a></p>
</body>
</html>
