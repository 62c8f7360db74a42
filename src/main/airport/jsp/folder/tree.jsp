<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><airport:property function="GUI_Folder" key="tree" escapeXml="true"/></title>
<style>a { text-decoration: none } a.selected { font-weight: bold }</style></head>
<body>
<div id="tree">
<c:forEach var="folder" items="${sessionScope.tree.folders}">
  <div style="padding-left: ${folder.level}em"><a href="selectFolder.do?path=${folder.path}&amp;setTree=true"<c:if test="${folder.path == sessionScope.path}"> class="selected"</c:if>><c:out value="${folder.node.name}"/></a></div>
</c:forEach>
</div>
</body>
</html>
