<%@ include file="/jsp/common/taglibs.jspf" %>
<%-- The assets of the preview (one, or the basket page left after a removal), with their place in
     the search, folder or basket they come from; Thumb-<n> is the place n counted from the first on
     the current page. --%>
<c:set var="navigation" value="${sessionScope[airport:concat(airport:concat(whoToCall, contextId), 'Navigation')]}"/>
<c:set var="first" value="${navigation.firstAssetInPage}"/>
<c:set var="at" value="${empty param.ActionName or param.ActionName == 'DeselectDocumentButton' ? 1
    : param.ActionName.substring(param.ActionName.indexOf('-') + 1, param.ActionName.indexOf('/')) + 0}"/>
<html>
<head><title><airport:property function="GUI_Index" key="preview.title"/></title></head>
<body onload="try { <c:out value="${onLoad}"/> } catch (e) {}">
<c:forEach var="asset" items="${assets.assets}" varStatus="status">
<c:set var="place" value="${first + at - 1 + status.index}"/>
<div class="preview" id="asset${asset.assetId}">
  <h1><c:out value="${asset.unformattedFileTitle}"/></h1>
  <p id="place">${place} / ${navigation.totalItems}</p>
  <a href="previewEngine.do?assetId=${asset.assetId}"><img src="DocumentInspectorControl/${asset.assetId}/thumb_f9" alt=""></a>
  <ul class="links">
    <c:if test="${place > 1}"><li><a id="previous" href="preview.do?ActionName=Thumb-${at + status.index - 1}/preview&amp;PhotoId=${asset.assetId}"><airport:property function="GUI_Index" key="previous"/></a></li></c:if>
    <c:if test="${place < navigation.totalItems}"><li><a id="next" href="preview.do?ActionName=Thumb-${at + status.index + 1}/preview&amp;PhotoId=${asset.assetId}"><airport:property function="GUI_Index" key="next"/></a></li></c:if>
    <li><a href="assetToggleBarInfo.do?assetId=${asset.assetId}"><airport:property function="GUI_Index" key="info"/></a></li>
    <li><a href="index.do?PhotoId=${asset.assetId}"><airport:property function="GUI_Index" key="index.title"/></a></li>
    <li><a href="assetToggleBarRestrictions.do?assetId=${asset.assetId}"><airport:property function="GUI_Index" key="restrictions"/></a></li>
    <c:if test="${context == 'se.c2.business.selection.Selection'}"><li><a id="deselect" href="preview.do?ActionName=DeselectDocumentButton&amp;PhotoId=${asset.assetId}"><airport:property function="GUI_Index" key="deselect"/></a></li></c:if>
  </ul>
</div>
</c:forEach>
</body>
</html>
