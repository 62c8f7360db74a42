<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<%@ include file="head.jspf" %>
<ul>
  <li><a id="newList" href="newDistributionList.do"><airport:property function="distributionList" key="new"/></a></li>
  <li><a id="editLists" href="listDistributionLists.do"><airport:property function="distributionList" key="list"/></a></li>
  <li><a id="removeLists" href="removeDistributionList.do"><airport:property function="distributionList" key="remove"/></a></li>
</ul>
</body>
</html>
