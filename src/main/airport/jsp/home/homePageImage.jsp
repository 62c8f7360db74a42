<%@ include file="/jsp/common/taglibs.jspf" %>
<%-- The home page's picture: one of the last uploaded files, an asset id, or none --%>
<% request.setAttribute("lastUploads", new se.c2.web.search.LastUploadSearch().getLastUploadSearch(
       (se.c2.engine.Engine) session.getAttribute("engine")).keySet()); %>
<html>
<head><title><airport:property function="GUI_Header" key="homePage.chooseImage"/></title></head>
<body>
<h1><airport:property function="GUI_Header" key="homePage.chooseImage"/></h1>
<ul id="lastUploads"><c:forEach var="id" items="${lastUploads}">
  <li><a href="setHomePageData.do?image=${id}"><img src="DocumentInspectorControl/${id}/thumb_f9" alt=""></a></li></c:forEach>
  <li><a href="setHomePageData.do?image=-1"><airport:property function="GUI_Header" key="homePage.noImage"/></a></li></ul>
<form method="post" action="setHomePageData.do"><airport:property function="GUI_Header" key="homePage.image"/>
  <input type="text" name="image"> <input type="submit" value="<airport:property function="GUI_Header" key="homePage.chooseImage"/>"></form>
</body>
</html>
