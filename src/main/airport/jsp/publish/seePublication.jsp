<%@ include file="/jsp/common/taglibs.jspf" %>
<%-- the recipient's publication: its download, then its assets as the result pages show them --%>
<p><b><airport:property function="Distribution" key="seeTitle" escapeXml="true"/></b>
  <a id="download" href="directDownload.do?ActionName=downloadPublication"><airport:property function="Distribution" key="download"/></a></p>
<jsp:include page="/jsp/results/results.jsp"/>
