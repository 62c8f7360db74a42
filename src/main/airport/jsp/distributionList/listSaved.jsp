<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<%@ include file="head.jspf" %>
<p><a href="${empty sessionScope['return'] ? 'homeDistributionList.do' : sessionScope['return']}"><airport:property function="distributionList" key="title"/></a></p>
</body>
</html>
