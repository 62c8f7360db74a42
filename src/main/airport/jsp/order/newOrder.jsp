<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><airport:property function="Order" key="newOrder" escapeXml="true"/></title>
<script type="text/javascript" src="javascript/customTransformation.js"></script></head>
<body>
<h1><airport:property function="Order" key="newOrder" escapeXml="true"/></h1>
<c:if test="${not empty restrictedFiles}"><p id="restrictedFiles"><airport:property function="Order" key="restricted"/>
  <c:forEach var="name" items="${restrictedFiles}" varStatus="s"><c:out value="${name}"/><c:if test="${!s.last}">, </c:if></c:forEach></p></c:if>
<form name="orderForm" method="post" action="processOrder.do">
  <input type="hidden" name="ActionName" value="NewOrderOk">
  <p><airport:property function="Order" key="orderName"/> <input type="text" name="orderName"></p>
  <table id="orderAssets">
    <tr><th><airport:property function="Order" key="file"/></th><th><airport:property function="Order" key="format"/></th></tr>
  <c:forEach var="asset" items="${orderAssetsCol}" varStatus="row">
    <c:set var="id" value="${asset.assetId}"/>
    <tr><td class="fileName"><c:out value="${requestScope['filename' += id]}"/><input type="hidden" name="assetId${row.index}" value="${id}"></td>
      <td><c:choose><c:when test="${empty requestScope['formats' += id]}"><input type="hidden" name="fileFormat${row.index}" value="5"></c:when>
      <c:otherwise><select name="fileFormat${row.index}"><c:forEach var="format" items="${requestScope['formats' += id]}" varStatus="f">
        <option value="${format.format}"><c:out value="${requestScope['formatLabels' += id][f.index]}"/></option></c:forEach></select></c:otherwise></c:choose></td></tr>
  </c:forEach>
  </table>
  <input type="submit" value="<airport:property function="Order" key="placeOrder"/>">
</form>
</body>
</html>
