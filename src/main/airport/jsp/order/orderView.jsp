<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><airport:property function="Order" key="myOrders" escapeXml="true"/></title></head>
<body>
<h1 id="order"><c:out value="${order.orderId} ${order.name}"/></h1>
<p><airport:property function="Order" key="status"/>: <span id="status"><c:out value="${order.status}"/></span></p>
<c:set var="sid" value="${sessionScope.engine.sessionId}"/>
<c:if test="${order.status == 'ZipReady'}"><p><a id="zip" href="DownloadOrderControl/${sid}/${order.orderId}/1/zip"><airport:property function="Order" key="downloadZip"/>
  (<c:out value="${zipFileName}"/>)</a></p></c:if>
<table id="orderAssets">
<c:forEach var="asset" items="${order.transformParams}">
  <tr><td class="fileName"><c:out value="${asset.fileName}"/></td>
    <td><airport:property function="Order" key="format.label.${asset.fileFormat}"/></td>
    <td><a href="OriginalAssetControl/${sid}/${order.orderId}/${asset.assetId}/x/original.zip"><airport:property function="Order" key="format.label.5"/></a></td></tr>
</c:forEach>
</table>
<p><a href="downloadOrderLogin.do?ActionName=advancedOrder"><airport:property function="Order" key="myOrders"/></a></p>
</body>
</html>
