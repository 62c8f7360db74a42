<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><airport:property function="GUI_DeleteAssets" key="title" escapeXml="true"/></title></head>
<body>
<p><airport:property function="GUI_DeleteAssets" key="deleted"/></p>
<ul id="deleted"><c:forEach var="asset" items="${assetAndErrorCol.assetsCollection}"><li><c:out value="${asset.getCustomFieldValue(98)}"/></li></c:forEach></ul>
</body>
</html>
