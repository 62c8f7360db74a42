<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><c:out value="${pageTitle}"/></title></head>
<body>
<c:if test="${not empty titleImg}"><img src="${titleImg}" alt=""></c:if>
<h1 id="pageTitle"><c:out value="${pageTitle}"/></h1>
<p><airport:property function="GUI_Header" key="home.welcome"/> <c:out value="${engine.userName}"/></p>
<%
  se.c2.tags.util.ListData account = new se.c2.tags.util.ListData();
  se.c2.engine.Engine engine = (se.c2.engine.Engine) session.getAttribute("engine");
  account.setHeader(java.util.Arrays.asList(
      se.c2.util.resources.RM.getString("GUI_Header", "home.login"),
      se.c2.util.resources.RM.getString("GUI_Header", "home.role"),
      se.c2.util.resources.RM.getString("GUI_Header", "home.language")));
  account.setRowInfo(java.util.Arrays.asList(engine.getUserName(), engine.getRole(), engine.getLanguage()));
  request.setAttribute("account", account);
%>
<airport:genericList listName="account" listData="${account}"/>
<br clear="all">
<ul id="access">
<c:if test="${hasSearchAccess}"><li id="searchAccess"><airport:property function="GUI_Header" key="home.search"/></li></c:if>
<c:if test="${hasNewsOverviewAccess}"><li id="newsAccess"><airport:property function="GUI_Header" key="home.news"/></li></c:if>
<c:if test="${hasContentProviderOverviewAccess}"><li><airport:property function="GUI_Header" key="home.contentProvider"/></li></c:if>
</ul>
<%-- the content providers of whom the user is the parent: their files asking to be published, or rejected --%>
<c:if test="${hasContentProviderOverviewAccess}">
<% request.setAttribute("reviewList", se.c2.web.contentProvider.include.ContentProviderList.createContentPublicationRequestList(engine.getSession().getUser())); %>
<h3><airport:property function="ContentProvider" key="reviewList"/></h3>
<ul id="reviewList"><c:forEach var="provider" items="${reviewList}">
  <li><a href="contentProviderRedirect.do?id=${provider.key}&amp;action=ok"><c:out value="${provider.key}"/></a>
    ${provider.value.sentForPublishCount} <airport:property function="ContentProvider" key="files"/> <c:out value="${provider.value.sentForPublish}"/></li></c:forEach></ul>
</c:if>
<c:if test="${hasContentProviderRejectionOverviewAccess}">
<% se.c2.web.contentProvider.include.ContentProviderList rejected = new se.c2.web.contentProvider.include.ContentProviderList();
   for (String child : engine.getSession().getUser().getChildren()) {
     request.setAttribute("rejectedList", rejected.rejectedContentProviders(child));
   } %>
<h3><airport:property function="ContentProvider" key="rejectedList"/></h3>
<ul id="rejectedList"><c:forEach var="provider" items="${rejectedList}">
  <li><a href="contentProviderRedirect.do?id=${provider.key}&amp;action=rejected"><c:out value="${provider.key}"/></a>
    ${provider.value.sentForPublishCount} <airport:property function="ContentProvider" key="files"/></li></c:forEach></ul>
</c:if>
<airport:webRights action="newUser.do"><p id="userAdmin"><airport:property function="GUI_Header" key="home.userAdmin"/></p></airport:webRights>
<airport:notSecure action="newUser.do"><p id="noUserAdmin"><airport:property function="GUI_Header" key="home.noUserAdmin"/></p></airport:notSecure>
<airport:roleAccess action="ADMIN"><p id="adminRole"><airport:property function="GUI_Header" key="home.adminRole"/></p></airport:roleAccess>
<c:if test="${news_loaded == 'true'}">
<%@ include file="/jsp/news/items.jspf" %>
</c:if>
<%-- the newest assets and the most downloaded ones the user may see --%>
<% request.setAttribute("lastUploads", new se.c2.web.search.LastUploadSearch().getLastUploadSearch(engine).keySet());
   request.setAttribute("mostDownloaded", new se.c2.web.search.MostDownloadedSearch().getMostDownloadedAssets(engine)); %>
<h3><airport:property function="GUI_Header" key="home.lastUploads"/></h3>
<ul id="lastUploads"><c:forEach var="id" items="${lastUploads}">
  <li id="lastUpload${id}"><a href="basicSearch.do?AssetId=${id}&amp;searchMode=allFolders"><img src="DocumentInspectorControl/${id}/thumb_f9" alt=""></a></li></c:forEach></ul>
<h3><airport:property function="GUI_Header" key="home.mostDownloaded"/></h3>
<ul id="mostDownloaded"><c:forEach var="entry" items="${mostDownloaded}">
  <li id="mostDownloaded${entry.key.assetId}"><c:out value="${entry.key.getCustomFieldValueForList(98)}"/> (${entry.value})</li></c:forEach></ul>
<airport:include jspFile="common/footer.jsp"/>
</body>
</html>
