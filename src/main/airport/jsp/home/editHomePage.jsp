<%@ include file="/jsp/common/taglibs.jspf" %>
<%-- Editing the home page (updatehomepage): its header and text, then its picture, then saving --%>
<html>
<head><title><airport:property function="GUI_Header" key="homePage.edit"/></title></head>
<body>
<h1><airport:property function="GUI_Header" key="homePage.edit"/></h1>
<form id="homePage" method="post" action="saveHomePage.do">
<p><airport:property function="GUI_Header" key="homePage.header"/>
  <input type="text" name="header" value="<c:out value="${updatehomepage.header}"/>"></p>
<p><airport:property function="GUI_Header" key="homePage.infoText"/>
  <textarea name="infotext"><c:out value="${updatehomepage.infoText}"/></textarea></p>
<p><c:if test="${updatehomepage.assetId > 0}"><img id="image" src="DocumentInspectorControl/${updatehomepage.assetId}/thumb_f9" alt=""></c:if>
  <button formaction="setHomePageData.do"><airport:property function="GUI_Header" key="homePage.chooseImage"/></button></p>
<p><input type="submit" value="<airport:property function="GUI_Header" key="homePage.save"/>"></p>
</form>
</body>
</html>
