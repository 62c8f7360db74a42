<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><c:out value="${fileName}"/></title></head>
<body>
<h1 id="fileName"><c:out value="${fileName}"/></h1>
<c:choose>
<c:when test="${family == 'SOUND'}"><audio id="player" src="DocumentInspectorControl/${assetId}/3_${assetId}" style="width:${audioWidth}px" controls></audio></c:when>
<c:otherwise><video id="player" src="DocumentInspectorControl/${assetId}/3_${assetId}" width="${width}" height="${height}" controls></video></c:otherwise>
</c:choose>
</body>
</html>
