<%@ include file="/jsp/common/taglibs.jspf" %>
<% request.setAttribute("roles", se.c2.AirportContext.context().getRoleManager().getRoleCollection(-4).getRoles());
   java.util.Date day = ((se.c2.business.entity.news.NewsItem) session.getAttribute("newsItem")).getPublicationDate();
   request.setAttribute("day", new java.text.SimpleDateFormat("yyyy-MM-dd").format(day != null ? day : new java.util.Date())); %>
<html>
<head><title><airport:property function="UpdatedNews" key="readers" escapeXml="true"/></title></head>
<body>
<h1>${newsItem.header}</h1>
<form name="newsForm" method="post" action="publishNewsProcess.do">
<fieldset id="viewrights"><legend><airport:property function="UpdatedNews" key="readers"/></legend>
<c:forEach var="role" items="${roles}">
<label><input type="checkbox" name="viewrights" value="<c:out value="${role.name}"/>"${newsItem.accessList.containsKey(role.name) ? ' checked' : ''}> <c:out value="${role.name}"/></label>
</c:forEach></fieldset>
<p><label><airport:property function="UpdatedNews" key="publicationDate"/>
<input type="text" name="publicationdate" value="${day}"></label></p>
<p><input type="submit" value="<airport:property function="UpdatedNews" key="publish" escapeXml="true"/>"></p>
</form>
</body>
</html>
