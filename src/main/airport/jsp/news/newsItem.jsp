<%@ include file="/jsp/common/taglibs.jspf" %><%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%-- The texts are kept as HTML (' stored as &#39;), so they go into the fields as they are. --%>
<c:set var="titleKey" value="${newsEdit == 'true' ? 'editTitle' : 'writeTitle'}"/>
<html>
<head><title><airport:property function="UpdatedNews" key="${titleKey}" escapeXml="true"/></title></head>
<body>
<h1 id="newsTitle"><airport:property function="UpdatedNews" key="${titleKey}" escapeXml="true"/></h1>
<form name="newsForm" method="post" action="publishNewsAttachImage.do">
<p><label><airport:property function="UpdatedNews" key="header"/><br>
<input type="text" name="header" size="60" value="${fn:replace(newsItem.header, '"', '&quot;')}"></label>
<c:if test="${publishArticleHeaderHelp}"><br><airport:property function="UpdatedNews" key="PublishArticleHeaderHelp"/></c:if></p>
<p><label><airport:property function="UpdatedNews" key="summary"/><br>
<textarea name="summary" rows="3" cols="60">${newsItem.summary}</textarea></label></p>
<p><label><airport:property function="UpdatedNews" key="body"/><br>
<textarea name="body" rows="10" cols="60">${newsItem.body}</textarea></label>
<c:if test="${publishArticleBodyHelp}"><br><airport:property function="UpdatedNews" key="PublishArticleBodyHelp"/></c:if></p>
<p><airport:property function="UpdatedNews" key="author"/>:
<c:choose><c:when test="${enableAuthorChange}"><input type="text" name="author" value="${fn:replace(newsItem.author, '"', '&quot;')}"></c:when>
<c:otherwise><c:out value="${newsItem.author}"/></c:otherwise></c:choose>
<c:if test="${publishArticleAuthorHelp}"><br><airport:property function="UpdatedNews" key="PublishArticleAuthorHelp"/></c:if></p>
<p><input type="submit" value="<airport:property function="UpdatedNews" key="next" escapeXml="true"/>"></p>
</form>
</body>
</html>
