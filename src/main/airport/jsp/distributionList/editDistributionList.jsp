<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<%@ include file="head.jspf" %>
<form name="editList" method="post" action="processEditList.do" onsubmit="return selectAll(this)">
  <input type="hidden" name="listId" value="${list.id}">
  <table>
    <tr><td><airport:property function="distributionList" key="listName"/></td><td><input name="listName" value="<c:out value="${list.distributionListName}"/>"></td></tr>
    <%@ include file="members.jspf" %>
  </table>
  <input type="submit" value="<airport:property function="distributionList" key="save"/>">
</form>
</body>
</html>
