<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><airport:property function="Order" key="newOrder" escapeXml="true"/></title></head>
<body>
<p id="orderPlaced"><airport:property function="Order" key="orderPlaced" escapeXml="true"/></p>
<p><a href="downloadOrderLogin.do?ActionName=advancedOrder"><airport:property function="Order" key="myOrders"/></a></p>
</body>
</html>
