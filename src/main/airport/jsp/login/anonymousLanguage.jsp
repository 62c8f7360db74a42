<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title><airport:property function="GUI_Login" key="AirportLogin.ApplicationName" escapeXml="true"/></title></head>
<body>
<h1><airport:property function="GUI_Login" key="AirportLogin.ApplicationName" escapeXml="true"/></h1>
<p id="chooseLanguage"><airport:property function="GUI_Login" key="chooseLanguage"/></p>
<ul>
<% for (String language : se.c2.util.resources.RM.getLanguages()) { %>
  <li><a href="anonymousLogin.do?lang=<%= language %>"><%= language %></a></li>
<% } %>
</ul>
</body>
</html>
