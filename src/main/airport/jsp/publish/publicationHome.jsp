<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><c:out value="${props.title}"/></title></head>
<body>
<h1><c:out value="${props.title}"/></h1>
<ul>
  <airport:webRights action="newPub.do"><li><a id="newPub" href="newPublication.do"><c:out value="${props.newPub}"/></a></li></airport:webRights>
  <li><a id="editList" href="listPublication.do"><c:out value="${props.editList}"/></a></li>
  <airport:webRights action="remPub.do"><li><a id="remove" href="removePublication.do"><c:out value="${props.remove}"/></a></li></airport:webRights>
  <li><a id="distributionLists" href="homeDistributionList.do"><c:out value="${props.distributionLists}"/></a></li>
</ul>
</body>
</html>
