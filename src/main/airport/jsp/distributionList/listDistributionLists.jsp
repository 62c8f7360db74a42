<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<%@ include file="head.jspf" %>
<ul id="lists">
<c:forEach var="list" items="${distributionLists}">
  <li><a href="editDistributionList.do?id=${list.id}"><c:out value="${list.distributionListName}"/></a></li>
</c:forEach>
</ul>
<p><a href="homeDistributionList.do"><airport:property function="distributionList" key="title"/></a></p>
</body>
</html>
