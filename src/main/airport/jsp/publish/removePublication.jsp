<%@ include file="/jsp/common/taglibs.jspf" %><%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<html>
<head><title><c:out value="${props.title}"/></title></head>
<body>
<h1><c:out value="${props.title}"/></h1>
<c:if test="${not empty notify}"><p id="notify"><c:out value="${notify}"/></p></c:if>
<c:if test="${not empty errorMsg}"><p class="error" id="errorMsg"><c:out value="${errorMsg}"/></p></c:if>
<form name="removePublications" method="post" action="processRemPub.do">
  <c:set var="removing" value="${true}"/>
  <%@ include file="publications.jspf" %>
  <c:if test="${not pubCol.isEmpty()}"><input type="submit" value="<airport:property function="Distribution" key="remove"/>"></c:if>
</form>
<p><a href="publicationHome.do"><airport:property function="Distribution" key="back"/></a></p>
</body>
</html>
