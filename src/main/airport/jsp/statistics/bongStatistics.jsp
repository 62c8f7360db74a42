<%@ include file="/jsp/common/taglibs.jspf" %><%@ taglib prefix="cewolf" uri="/WEB-INF/cewolf.tld" %>
<html>
<head><title><airport:property function="${propertiesFile}" key="title"/></title></head>
<body>
<h1 id="pageTitle"><airport:property function="${propertiesFile}" key="title"/></h1>
<p id="tabs"><a href="bongStatistics.do?ActionName=change_overview"><airport:property function="${propertiesFile}" key="tab.overview"/></a>
| <a href="bongStatistics.do?ActionName=change_users"><airport:property function="${propertiesFile}" key="tab.users"/></a></p>
<form action="bongStatistics.do" method="post">
<%@ include file="range.jspf" %>
<c:choose>
<c:when test="${usersStatus == 'disabled'}">
<h2 id="usersTab"><airport:property function="${propertiesFile}" key="tab.users"/></h2>
<input type="hidden" name="ActionName" value="update_users">
<%-- the top users are counted without an interval --%>
<input type="hidden" name="interval" value="">
<p><airport:property function="${propertiesFile}" key="topX"/> <input name="topX" size="3" value="${statisticsForm.topX}">
<label><input type="radio" name="allUsers" value="no" ${statisticsForm.allUsers != 'yes' ? 'checked' : ''}><airport:property function="${propertiesFile}" key="topUsers"/></label>
<label><input type="radio" name="allUsers" value="yes" ${statisticsForm.allUsers == 'yes' ? 'checked' : ''}><airport:property function="${propertiesFile}" key="allUsers"/></label>
<c:set var="charts" value="${users}"/>
</c:when>
<c:otherwise>
<h2 id="overviewTab"><airport:property function="${propertiesFile}" key="tab.overview"/></h2>
<input type="hidden" name="ActionName" value="update_overview">
<p><airport:property function="${propertiesFile}" key="interval"/> <select name="interval"><c:forEach var="i" items="${intervals}">
  <option value="${i}" ${i == statisticsForm.interval ? 'selected' : ''}><airport:property function="${propertiesFile}" key="interval.${i}"/></option></c:forEach></select>
<label><input type="checkbox" name="displayTotals" value="yes" ${statisticsForm.displayTotals == 'yes' ? 'checked' : ''}><airport:property function="${propertiesFile}" key="displayTotals"/></label>
<c:set var="charts" value="${overview}"/>
</c:otherwise>
</c:choose>
<input type="submit" value="<airport:property function="${propertiesFile}" key="show"/>"></p>
</form>
<c:forEach var="chart" items="${charts}" varStatus="n">
<c:set var="chartId" value="chart${n.index}"/><%@ include file="chart.jspf" %>
</c:forEach>
<h2><airport:property function="${propertiesFile}" key="storage"/></h2>
<p id="storageMsg"><c:out value="${storageMsg}"/></p>
<img id="storage" src="PieChartGeneratorServlet" alt="">
</body>
</html>
