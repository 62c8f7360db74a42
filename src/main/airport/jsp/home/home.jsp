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
<airport:webRights action="newUser.do"><p id="userAdmin"><airport:property function="GUI_Header" key="home.userAdmin"/></p></airport:webRights>
<airport:notSecure action="newUser.do"><p id="noUserAdmin"><airport:property function="GUI_Header" key="home.noUserAdmin"/></p></airport:notSecure>
<airport:roleAccess action="ADMIN"><p id="adminRole"><airport:property function="GUI_Header" key="home.adminRole"/></p></airport:roleAccess>
<c:if test="${news_loaded == 'true'}">
<%@ include file="/jsp/news/items.jspf" %>
</c:if>
<airport:include jspFile="common/footer.jsp"/>
</body>
</html>
