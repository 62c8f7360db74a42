<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><airport:property function="Order" key="myOrders" escapeXml="true"/></title></head>
<body>
<h1><airport:property function="Order" key="myOrders" escapeXml="true"/></h1>
<c:if test="${not empty errorMsg}"><p class="error" id="errorMsg"><c:out value="${errorMsg}"/></p></c:if>
<table id="orders">
<c:forEach var="order" items="${orderList.iterator()}">
  <tr><td class="order"><a href="orderView.do?orderId=${order.orderId}"><c:out value="${order.orderId} ${order.name}"/></a></td>
    <td><c:out value="${order.created}"/></td><td class="status"><c:out value="${order.status}"/></td></tr>
</c:forEach>
</table>
</body>
</html>
