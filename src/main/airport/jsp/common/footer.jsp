<%@ include file="/jsp/common/taglibs.jspf" %>
<p class="footer"><airport:property function="GUI_Login" key="AirportLogin.ApplicationName"/></p>
