<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><c:out value="${applicationName}"/></title>
<script>var contextPath = '${pageContext.request.contextPath}/';</script>
<script src="javascript/folderMenu.js"></script>
<script src="javascript/frames.js"></script></head>
<frameset rows="70,*,0" frameborder="0">
  <frame name="topFrame" src="topFrame.do" scrolling="no">
  <frameset cols="240,*">
    <frame name="leftFrame" src="leftFrame.do">
    <frame name="rightFrame" src="${fromAnonymousPub == 'true' ? 'seePublication.do' : 'rightFrame.do'}">
  </frameset>
  <frame name="commFrame" src="about:blank">
</frameset>
</html>
