<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><airport:property function="GUI_Role" key="rights" escapeXml="true"/></title></head>
<body>
<h1><airport:property function="GUI_Role" key="tab.${defaultActionCat}"/></h1>
<c:set var="actionsChecked" value="${sessionScope.actionsChecked}"/>
<c:set var="labels" value="${sessionScope[airport:concat('actionLabel', defaultActionCat)]}"/>
<form method="post" action="changeRoleActions.do" id="newRoleActions">
<c:set var="i" value="0"/>
<c:forEach var="group" items="${sessionScope[airport:concat('acAndSubAc', defaultActionCat)]}">
  <h3><c:out value="${labels[group.key]}"/></h3>
  <c:forEach var="action" items="${group.value}">
    <input type="hidden" name="action${i}" value="${action.actionName}">
    <label><input type="checkbox" name="status${i}" value="checked"<c:if test="${not empty actionsChecked[action.actionName]}"> checked</c:if>>
    <c:out value="${labels[action.actionName]}"/></label><br>
    <c:set var="i" value="${i + 1}"/>
  </c:forEach>
</c:forEach>
<p>
  <button type="submit" name="ActionName" value="basic"<c:if test="${basicStatus == 'disabled'}"> disabled</c:if>><airport:property function="GUI_Role" key="tab.basic"/></button>
  <button type="submit" name="ActionName" value="administration"<c:if test="${adminStatus == 'disabled'}"> disabled</c:if>><airport:property function="GUI_Role" key="tab.administration"/></button>
  <button type="submit" name="ActionName" value="other"<c:if test="${otherStatus == 'disabled'}"> disabled</c:if>><airport:property function="GUI_Role" key="tab.other"/></button>
</p>
</form>
</body>
</html>
