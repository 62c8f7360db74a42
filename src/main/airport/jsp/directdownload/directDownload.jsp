<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><airport:property function="Order" key="directDownload" escapeXml="true"/></title></head>
<body>
<h1><airport:property function="Order" key="directDownload" escapeXml="true"/></h1>
<c:if test="${errorMsg == 'error1'}"><p class="error" id="errorMsg"><airport:property function="Order" key="noAssets"/></p></c:if>
<table id="assets">
<c:forEach var="asset" items="${sessionScope.assets.assets}" varStatus="row">
  <c:set var="change" value="${change}PhotoId${row.index}=${asset.assetId}&format${row.index}=5&"/>
  <tr><td class="fileName"><a href="realDirectDownload.do?id=${asset.assetId}&amp;media=5"><c:out value="${asset.correctName}"/></a></td>
    <td><a href="deleteFromSelection.do?photoId=${asset.assetId}"><airport:property function="Order" key="remove"/></a></td></tr>
</c:forEach>
</table>
<c:url var="zip" value="directDownloadAssetsControl.do"><c:param name="ActionName" value="downloadSelection"/>
  <c:param name="Change" value="${change}message="/></c:url>
<%-- a publication's zip: the one made for it when ready, else its originals --%>
<c:if test="${param.ActionName == 'downloadPublication'}"><c:url var="zip" value="directDownloadAssetsControl.do">
  <c:param name="ActionName" value="downloadPublication"/><c:param name="Change" value="0"/></c:url></c:if>
<p><a id="zip" href="${zip}"><airport:property function="Order" key="downloadFilesZip"/></a></p>
</body>
</html>
