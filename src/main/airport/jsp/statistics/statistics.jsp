<%@ include file="/jsp/common/taglibs.jspf" %><%@ taglib prefix="cewolf" uri="/WEB-INF/cewolf.tld" %>
<html>
<head><title><airport:property function="${propertiesFile}" key="title"/></title></head>
<body>
<h1 id="pageTitle"><airport:property function="${propertiesFile}" key="title"/></h1>
<p id="tabs"><a href="statistics.do?ActionName=change_overview"><airport:property function="${propertiesFile}" key="tab.overview"/></a>
| <a href="statistics.do?ActionName=change_users"><airport:property function="${propertiesFile}" key="tab.users"/></a>
| <a href="statistics.do?ActionName=search_stats"><airport:property function="${propertiesFile}" key="tab.search"/></a></p>
<c:choose>
<c:when test="${searchStatus == 'enabled'}">
<h2 id="searchTab"><airport:property function="${propertiesFile}" key="tab.search"/></h2>
<form action="statistics.do" method="post">
<input type="hidden" name="ActionName" value="update_search">
<%@ include file="range.jspf" %>
<p><airport:property function="${propertiesFile}" key="searchField"/> <select name="searchField">
  <option value="qs"><airport:property function="${propertiesFile}" key="quickSearch"/></option>
  <c:forEach var="field" items="${domainCfList}"><option value="${field.id}" ${statisticsForm.searchField == field.id.toString() ? 'selected' : ''}><c:out value="${field.name}"/></option></c:forEach>
</select>
<select name="successful"><option value="1"><airport:property function="${propertiesFile}" key="successful.1"/></option>
  <option value="0" ${statisticsForm.successful == 0 ? 'selected' : ''}><airport:property function="${propertiesFile}" key="successful.0"/></option></select>
<airport:property function="${propertiesFile}" key="topX"/> <input name="topX" size="3" value="${statisticsForm.topX}">
<c:set var="chartTypes" value="${usersChartTypes}"/><c:set var="type" value="${search.chartType}"/><%@ include file="chartType.jspf" %>
<input type="submit" value="<airport:property function="${propertiesFile}" key="show"/>"></p>
</form>
<c:set var="chart" value="${search}"/><c:set var="change" value="changeChart_Search"/>
</c:when>
<c:when test="${usersStatus == 'disabled'}">
<h2 id="usersTab"><airport:property function="${propertiesFile}" key="tab.users"/></h2>
<form action="statistics.do" method="post">
<input type="hidden" name="ActionName" value="update_users">
<%@ include file="range.jspf" %>
<%@ include file="functions.jspf" %>
<p><airport:property function="${propertiesFile}" key="topX"/> <input name="topX" size="3" value="${statisticsForm.topX}">
<label><input type="radio" name="allUsers" value="no" ${statisticsForm.allUsers != 'yes' ? 'checked' : ''}><airport:property function="${propertiesFile}" key="topUsers"/></label>
<label><input type="radio" name="allUsers" value="yes" ${statisticsForm.allUsers == 'yes' ? 'checked' : ''}><airport:property function="${propertiesFile}" key="allUsers"/></label>
<c:set var="chartTypes" value="${usersChartTypes}"/><c:set var="type" value="${users.chartType}"/><%@ include file="chartType.jspf" %>
<input type="submit" value="<airport:property function="${propertiesFile}" key="show"/>"></p>
</form>
<c:set var="chart" value="${users}"/><c:set var="change" value="changeChart_users"/>
</c:when>
<c:otherwise>
<h2 id="overviewTab"><airport:property function="${propertiesFile}" key="tab.overview"/></h2>
<form action="statistics.do" method="post">
<input type="hidden" name="ActionName" value="update_overview">
<%@ include file="range.jspf" %>
<%@ include file="functions.jspf" %>
<p><airport:property function="${propertiesFile}" key="interval"/> <select name="interval"><c:forEach var="i" items="${intervals}">
  <option value="${i}" ${i == statisticsForm.interval ? 'selected' : ''}><airport:property function="${propertiesFile}" key="interval.${i}"/></option></c:forEach></select>
<label><input type="checkbox" name="displayTotals" value="yes" ${statisticsForm.displayTotals == 'yes' ? 'checked' : ''}><airport:property function="${propertiesFile}" key="displayTotals"/></label>
<input type="submit" value="<airport:property function="${propertiesFile}" key="show"/>"></p>
</form>
<c:set var="chart" value="${overview}"/><c:set var="chartTypes" value="${overviewChartTypes}"/><c:set var="change" value="changeChart_overview"/>
</c:otherwise>
</c:choose>
<c:if test="${not empty chart}">
<c:set var="chartId" value="statisticsChart"/><%@ include file="chart.jspf" %>
<form action="statistics.do" method="post" id="chartTypeForm">
<input type="hidden" name="ActionName" value="${change}">
<c:set var="type" value="${chart.chartType}"/><%@ include file="chartType.jspf" %>
<input type="submit" value="<airport:property function="${propertiesFile}" key="change"/>">
<a id="report" href="ShowStatisticsReport"><airport:property function="${propertiesFile}" key="report"/></a>
</form>
</c:if>
<h2><airport:property function="${propertiesFile}" key="storage"/></h2>
<img id="storage" src="PieChartGeneratorServlet" alt="">
</body>
</html>
