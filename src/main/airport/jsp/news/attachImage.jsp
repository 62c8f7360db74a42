<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><airport:property function="UpdatedNews" key="image" escapeXml="true"/></title></head>
<body>
<h1>${newsItem.header}</h1>
<c:if test="${newsItem.assetId > 0}"><img id="newsImage" src="DocumentInspectorControl/${newsItem.assetId}/thumb_f<airport:property function="UpdatedNews" key="ImageFormat"/>" alt=""></c:if>
<form name="newsForm" method="post" action="publishNewsSetPermissions.do">
<p><label><airport:property function="UpdatedNews" key="image"/><br>
<input type="text" name="image" value="${newsItem.assetId > 0 ? newsItem.assetId : ''}"></label></p>
<p><input type="submit" value="<airport:property function="UpdatedNews" key="next" escapeXml="true"/>"></p>
</form>
</body>
</html>
