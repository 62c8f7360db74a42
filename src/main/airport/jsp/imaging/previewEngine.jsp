<%@ include file="/jsp/common/taglibs.jspf" %>
<%-- the zoom file (format 13) under ImagePump/OutputDir, when the picture has one --%>
<% String zoom = new se.c2.business.entity.asset.Asset((Integer) request.getAttribute("assetId")).getRealPath("13");
   if (zoom != null) request.setAttribute("zoomFile", new java.io.File(zoom).getName()); %>
<html>
<head><title><c:out value="${fileName}"/></title></head>
<body>
<h1 id="fileName"><c:out value="${fileName}"/></h1>
<c:if test="${temporaryImage}"><p id="temporary"><airport:property function="GUI_Index" key="temporaryImage"/></p></c:if>
<div id="viewer" data-family="${family}" data-format="<c:out value="${fileFormat}"/>">
  <img src="DocumentInspectorControl/${assetId}/3_${assetId}" style="max-width:${width}px;max-height:${height}px" alt="">
</div>
<c:if test="${not empty zoomFile}"><p><a id="zoom" href="ZoomifyServlet?file=<c:out value="${zoomFile}"/>&amp;requestType=1"><airport:property function="GUI_Index" key="zoom"/></a></p></c:if>
</body>
</html>
