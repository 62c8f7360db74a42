<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><airport:property function="GUI_Role" key="rightsFor" escapeXml="true"/></title></head>
<body>
<h1><airport:property function="GUI_Role" key="rightsFor"/> <c:out value="${param.roleName}"/></h1>
<form method="post" action="editRoleActions.do" id="roleActions">
<input type="hidden" name="roleName" value="<c:out value="${param.roleName}"/>">
<input type="hidden" name="tab" value="<c:out value="${tab}"/>">
<c:forEach var="group" items="${roleActionLabelsMap}">
  <h3><c:out value="${group.key}"/></h3>
  <c:forEach var="entry" items="${group.value}">
    <label><input type="checkbox" name="${entry.key.actionName}" value="checked"<c:if test="${roleActionSettings[entry.key]}"> checked</c:if>>
    <c:out value="${entry.value}"/></label><br>
  </c:forEach>
</c:forEach>
<p>
<c:forTokens var="target" items="basic,administration,other" delims=",">
  <button type="submit" name="targetTab" value="${target}"<c:if test="${target == tab}"> disabled</c:if>><airport:property function="GUI_Role" key="tab.${target}"/></button>
</c:forTokens>
<button type="submit" name="targetTab" value="save"><airport:property function="GUI_Role" key="next"/></button>
</p>
</form>
</body>
</html>
