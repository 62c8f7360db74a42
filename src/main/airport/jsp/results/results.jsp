<%@ include file="/jsp/common/taglibs.jspf" %>
<%-- One page of the current search (or of the entity in the navigation context): paging, sort and
     view links to navigation.do, sortAssetList.do and changeView.do; the assets as a grid of
     thumbnails or as a list --%>
<% se.c2.web.searchresultspage.PrepareSearchResultsPage.prepare(request, pageContext); %>
<c:if test="${empty navigation}"><c:set var="navigation" value="${sessionScope[airport:concat(airport:concat(whoToCall, contextId), 'Navigation')]}"/></c:if>
<html>
<head><title><c:out value="${pageTitle}"/></title></head>
<body onload="<c:out value="${onLoad}"/>">
<h1 id="pageTitle"><c:out value="${pageTitle}"/></h1>
<div id="headerInfo">${headerInfo}</div>
<c:if test="${not empty roleAccessList}"><p id="roleAccessList"><c:out value="${roleAccessList}"/></p></c:if>
<c:choose>
<c:when test="${not empty errorMsg or empty assets or assets.size() == 0}">
  <p class="error" id="errorMsg"><c:out value="${errorMsg}"/></p>
  <p id="message"><c:out value="${message}"/></p>
</c:when>
<c:otherwise>
<p id="paging">
  <airport:property function="GUI_Search" key="assets"/> <span id="first">${navigation.firstAssetInPage}</span>-<span id="last">${navigation.lastAssetInPage}</span>
  / <span id="total">${navigation.totalItems}</span>
  <a href="navigation.do?ActionName=FIRST_PAGE">|&lt;</a> <a href="navigation.do?ActionName=PREV_PAGE">&lt;</a>
  <a href="navigation.do?ActionName=NEXT_PAGE">&gt;</a> <a href="navigation.do?ActionName=LAST_PAGE">&gt;|</a>
</p>
<form id="gotoPage" action="navigation.do"><input type="hidden" name="ActionName" value="GOTO_PAGE">
  <input type="text" name="Pagenr" size="3"> / ${navigation.pages}</form>
<form id="sort" action="sortAssetList.do">
  <select name="criteria"><c:forEach var="option" items="${sortOptions}">
    <option value="${option.key}" ${option.key == navigation.sortBy ? 'selected' : ''}><c:out value="${option.value}"/></option></c:forEach></select>
  <select name="sortOrderDesc"><option value="asc">&uarr;</option><option value="desc" ${navigation.sortOrderDesc ? 'selected' : ''}>&darr;</option></select>
  <input type="submit" value="<airport:property function="GUI_Search" key="sort"/>">
</form>
<form id="pageSize" action="navigation.do"><input type="hidden" name="ActionName" value="CHANGE_VIEW">
  <select name="assetsXPage"><c:forEach var="size" items="1,5,10,20,40"><option ${size == assetsXPage ? 'selected' : ''}>${size}</option></c:forEach></select>
  <input type="submit" value="<airport:property function="GUI_Search" key="perPage"/>">
</form>
<form id="addContext" method="post" action="selection/addContext" target="commFrame">
  <input type="submit" value="<airport:property function="GUI_Selection" key="addAll"/>"></form>
<p id="views"><a href="changeView.do?displayMode=Grid">Grid</a> <a href="changeView.do?displayMode=List">List</a></p>
<c:choose>
<c:when test="${navigation.displayMode == 'LIST_MODE'}">
<% se.c2.business.selection.SelectionResultSet pageAssets = new se.c2.business.selection.SelectionResultSet();
   pageAssets.setAssets(((se.c2.business.results.AssetSet) session.getAttribute("assets")).getAssets());
   request.setAttribute("pageAssets", pageAssets); %>
<div id="list"><airport:thumbnailAssetList assets="${pageAssets}" listName="searchResult"/></div>
</c:when>
<c:otherwise>
<c:set var="columns"><airport:property function="PageGuiSettings" key="Results.smallGridSize.col" defaultValue="4"/></c:set>
<table id="grid"><tr>
<c:forEach var="asset" items="${assets.assets}" varStatus="cell">
  <td class="${assets.isSelected(asset.assetId) ? 'selected' : ''}"><a href="documentInspector.do?assetId=${asset.assetId}" target="_blank">
    <img src="DocumentInspectorControl/${asset.assetId}/thumb_f9" alt="" border="0"></a><br>
    <span class="fileName"><c:out value="${asset.getCustomFieldValueForList(98)}"/></span>
    <a class="preview" href="preview.do?ActionName=Thumb-${cell.count}/preview&amp;PhotoId=${asset.assetId}"><airport:property function="GUI_Index" key="preview.title"/></a></td>
    <form class="basket" method="post" action="selection/${assets.isSelected(asset.assetId) ? 'remove' : 'add'}/${asset.assetId}" target="commFrame">
      <input type="submit" value="<airport:property function="GUI_Selection" key="${assets.isSelected(asset.assetId) ? 'removeOne' : 'add'}"/>"></form></td>
  <c:if test="${cell.count % columns == 0 and not cell.last}"></tr><tr></c:if>
</c:forEach>
</tr></table>
</c:otherwise>
</c:choose>
</c:otherwise>
</c:choose>
</body>
</html>
