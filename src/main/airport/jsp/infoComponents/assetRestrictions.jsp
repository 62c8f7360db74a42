<%@ include file="/jsp/common/taglibs.jspf" %>
<%-- The users of every role; those checked may reach the asset while it is restricted. The owner and
     the user who restricts it always may. --%>
<c:set var="assetId" value="${empty param.assetId ? sessionScope.assetId : param.assetId}"/>
<jsp:useBean id="restrictedUsers" class="se.c2.web.beans.RoleRestrictedUsersMap"/>
<% int assetId = Integer.parseInt((String) pageContext.getAttribute("assetId"));
   restrictedUsers.setAssetId(assetId);
   restrictedUsers.setAssetOwner(se.c2.AirportContext.context().getAssetManager().getAsset(assetId)
       .getCustomFieldCode(se.c2.business.util.BusinessConstants.INSERTION_BY));
   restrictedUsers.setCurrentUser(((se.c2.engine.Engine) session.getAttribute("engine")).getUserName());
   restrictedUsers.setInitialized(true); %>
<html>
<head><title><c:out value="${fileTitle}"/></title></head>
<body>
<h1 id="fileTitle"><c:out value="${fileTitle}"/></h1>
<%@ include file="hardFacts.jspf" %>
<c:choose><c:when test="${canIndex}">
<form method="post" action="processRestrictions.do" id="restrictionsForm">
<input type="hidden" name="assetId" value="${assetId}">
<p><label><input type="checkbox" name="Free_301" value="1"<c:if test="${restrictionState == '1'}"> checked</c:if>>
  <airport:property function="GUI_Index" key="restricted"/></label></p>
<c:forEach var="role" items="${restrictedUsers.roleRestrictedUsersMap}">
  <h2><c:out value="${role.key}"/></h2>
  <c:forEach var="user" items="${role.value}">
    <label><input type="checkbox" name="restrictions" value="<c:out value="${user.key.login}"/>"<c:if test="${user.value}"> checked</c:if>>
    <c:out value="${user.key.login}"/></label>
  </c:forEach>
</c:forEach>
<p><input type="submit" value="<airport:property function="GUI_Index" key="save"/>"></p>
</form>
</c:when><c:otherwise>
<p id="restrictionState"><c:if test="${restrictionState == '1'}"><airport:property function="GUI_Index" key="restricted"/></c:if></p>
</c:otherwise></c:choose>
</body>
</html>
