<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><airport:property function="Order" key="directDownload" escapeXml="true"/></title></head>
<body>
<h1><airport:property function="Order" key="directDownload" escapeXml="true"/></h1>
<c:if test="${errorMsg == 'error1'}"><p class="error" id="errorMsg"><airport:property function="Order" key="noAssets"/></p></c:if>
<c:if test="${not empty restrictedFiles}"><p id="restrictedFiles"><airport:property function="Order" key="restricted"/>
  <c:forEach var="name" items="${restrictedFiles}" varStatus="s"><c:out value="${name}"/><c:if test="${!s.last}">, </c:if></c:forEach></p></c:if>
<form name="downloadForm" method="post" action="processDirectDownload.do">
  <table id="assets">
  <c:forEach var="asset" items="${sessionScope.downloadableAssets.assets}">
    <tr><td class="fileName"><c:out value="${asset.correctName}"/></td></tr>
  </c:forEach>
  </table>
  <p><c:forEach var="format" items="${downloadFormats}"><label><input type="checkbox" name="format${format}" value="1"<c:if test="${format == '5'}"> checked</c:if>>
    <airport:property function="GraphicOptions" key="${format}.LABEL" escapeXml="true"/></label> </c:forEach></p>
  <input type="submit" value="<airport:property function="Order" key="downloadFilesZip"/>">
</form>
<form name="downloadInfoForm" method="post" action="processDownloadForm.do">
  <input type="hidden" name="multidownload" value="${empty param.PhotoId ? 'yes' : 'no'}">
  <input type="hidden" name="assetId" value="<c:out value="${param.PhotoId}"/>">
  <p><airport:property function="Order" key="downloaderName"/> <input type="text" name="name"></p>
  <p><airport:property function="Order" key="magazine"/> <input type="text" name="magazine"></p>
  <p><airport:property function="Order" key="email"/> <input type="text" name="email"></p>
  <input type="submit" value="<airport:property function="Order" key="sendDownloadList"/>">
</form>
</body>
</html>
