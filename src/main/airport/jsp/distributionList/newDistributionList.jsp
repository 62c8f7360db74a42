<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<%@ include file="head.jspf" %>
<form name="newList" method="post" action="processNewList.do" onsubmit="return selectAll(this)">
  <table>
    <tr><td><airport:property function="distributionList" key="listName"/></td><td><input name="listName"></td></tr>
    <%@ include file="members.jspf" %>
  </table>
  <input type="submit" value="<airport:property function="distributionList" key="save"/>">
</form>
</body>
</html>
