<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<%@ include file="head.jspf" %>
<form name="removeLists" method="post" action="processRemoveList.do">
  <ul id="lists">
  <c:forEach var="list" items="${distributionLists}">
    <li><input type="checkbox" name="checkBox${list.id}" value="ok"> <c:out value="${list.distributionListName}"/></li>
  </c:forEach>
  </ul>
  <input type="submit" value="<airport:property function="distributionList" key="removeChecked"/>">
</form>
</body>
</html>
