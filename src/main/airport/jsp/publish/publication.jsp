<%@ include file="/jsp/common/taglibs.jspf" %>
<%-- a new publication (status New) or one to edit: its fields, recipient and a page of its assets --%>
<c:set var="editing" value="${not empty pub and pub.status != 'New'}"/>
<html>
<head><title><airport:property function="Distribution" key="${editing ? 'editTitle' : 'newTitle'}" escapeXml="true"/></title>
<script>
function checkPublication(form) {
  if (form.endDate.value != '' && form.endDate.value < form.startDate.value) {
    alert("<airport:property function="Distribution" key="endBeforeStart"/>");
    return false;
  }
  if (form.email.value == '' && form.distributionList.value == 'none') {
    alert("<airport:property function="Distribution" key="noRecipient"/>");
    return false;
  }
  return true;
}
function navigate(page) {
  var form = document.forms['publication'];
  form.action = '${navigationHandler}';
  form.ActionName.value = 'GOTO_PAGE';
  form.Pagenr.value = page;
  form.submit();
}
</script></head>
<body>
<h1><airport:property function="Distribution" key="${editing ? 'editTitle' : 'newTitle'}" escapeXml="true"/></h1>
<c:if test="${not empty errorMsg}"><p class="error" id="errorMsg"><c:out value="${errorMsg}"/></p></c:if>
<c:if test="${not empty pub}">
<form name="publication" method="post" action="${editing ? 'processPubModification.do' : 'processPubCreation.do'}"
    onsubmit="return checkPublication(this)">
  <input type="hidden" name="dateFormat" value="yyyy/MM/dd">
  <input type="hidden" name="OPERATION" value="${editing ? 'editPublication' : 'newPublication'}">
  <input type="hidden" name="Pagenr" value="">
  <input type="hidden" name="ActionName" value="${editing ? 'editOk' : ''}">
  <c:if test="${editing}">
    <input type="hidden" name="userName" value="<c:out value="${pub.userName}"/>">
    <input type="hidden" name="password" value="<c:out value="${pub.password}"/>">
  </c:if>
  <table>
    <tr><td><airport:property function="Distribution" key="startDate"/></td><td><input name="startDate" value="<c:out value="${startDate}"/>"></td></tr>
    <tr><td><airport:property function="Distribution" key="endDate"/></td><td><input name="endDate" value="<c:out value="${endDate}"/>"></td></tr>
    <tr><td><airport:property function="Distribution" key="project"/></td><td><input name="project" value="<c:out value="${pub.projectName}"/>"></td></tr>
    <tr><td><airport:property function="Distribution" key="message"/></td><td><textarea name="message" rows="4" cols="50"><c:out value="${pub.message}"/></textarea></td></tr>
    <tr><td><airport:property function="Distribution" key="email"/></td><td><input name="email" value="<c:out value="${pub.email.contains('@') ? pub.email : ''}"/>"></td></tr>
    <tr><td><airport:property function="Distribution" key="name"/></td><td><input name="name" value="<c:out value="${pub.name}"/>"></td></tr>
    <tr><td><airport:property function="Distribution" key="companyName"/></td><td><input name="companyName" value="<c:out value="${pub.companyName}"/>"></td></tr>
    <tr><td><airport:property function="Distribution" key="distributionList"/></td><td><select name="distributionList">
      <option value="none"><airport:property function="Distribution" key="noList"/></option>
      <c:forEach var="list" items="${distributionLists}">
        <option value="${list.id}"<c:if test="${pub.email == list.id.toString()}"> selected</c:if>><c:out value="${list.distributionListName}"/></option>
      </c:forEach></select></td></tr>
    <tr><td><airport:property function="Distribution" key="anonymous"/></td><td><input type="checkbox" name="anonymous" value="true"<c:if test="${pub.anonymous}"> checked</c:if>></td></tr>
  </table>
  <c:choose>
    <c:when test="${editing}">
      <input type="submit" value="<airport:property function="Distribution" key="save"/>">
      <input type="submit" value="<airport:property function="Distribution" key="addAssets"/>" onclick="this.form.ActionName.value='addOk'">
      <input type="submit" value="<airport:property function="Distribution" key="saveAsNew"/>" onclick="this.form.ActionName.value='saveAsNew'">
    </c:when>
    <c:otherwise><input type="submit" value="<airport:property function="Distribution" key="publish"/>"></c:otherwise>
  </c:choose>
</form>
<c:if test="${editing}"><p><a id="removeOne" href="processPubModification.do?OPERATION=removePublication"><airport:property function="Distribution" key="removeOne"/></a></p></c:if>
<table id="assets">
<c:forEach var="asset" items="${assets.assets}">
  <tr><td><img src="DocumentInspectorControl/${asset.assetId}/thumb_f9" alt=""></td><td class="asset"><c:out value="${asset.correctName}"/></td></tr>
</c:forEach>
</table>
<c:if test="${not empty navigation}"><%@ include file="pages.jspf" %></c:if>
</c:if>
<p><a href="publicationHome.do"><airport:property function="Distribution" key="back"/></a></p>
</body>
</html>
