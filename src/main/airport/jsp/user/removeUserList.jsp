<%@ include file="/jsp/common/taglibs.jspf" %><%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<html>
<head><title><airport:property function="GUI_UserAdmin" key="removeTitle" escapeXml="true"/></title></head>
<body>
<h1><airport:property function="GUI_UserAdmin" key="removeTitle" escapeXml="true"/></h1>
<c:set var="searchPage" value="UserRemove"/>
<%@ include file="search.jspf" %>
<form name="removeUsers" method="post" action="processRemoveUser.do">
  <input type="hidden" name="toAdmin" value="<c:out value="${toAdmin}"/>">
  <c:set var="removing" value="${true}"/>
  <%@ include file="users.jspf" %>
  <c:if test="${not empty userCol.users}">
    <input type="submit" value="<airport:property function="GUI_UserAdmin" key="remove"/>">
  </c:if>
</form>
<p><a href="editUserList.do?toAdmin=${toAdmin}"><airport:property function="GUI_UserAdmin" key="editTitle"/></a></p>
</body>
</html>
