<%@ include file="/jsp/common/taglibs.jspf" %><%@ page import="java.io.File,java.util.*,se.c2.engine.Engine,se.c2.business.upload.UploadFacade,se.c2.util.file.FileUtil,se.c2.util.resources.RM" %><%
  // the user's uploaded files, those being inserted left out; empty files are corrupt
  Engine engine = (Engine) session.getAttribute("engine");
  String incoming = engine.getSession().getUser().getIncomingFolder();
  File[] listed = new File(RM.getString("Settings", "UploadDirectory"), incoming).listFiles();
  List<Map<String, Object>> uploaded = new ArrayList<>();
  StringJoiner corrupts = new StringJoiner(",");
  listed = listed == null ? new File[0] : listed;
  Arrays.sort(listed);
  for (File file : listed) {
    if (file.isFile() && !UploadFacade.isMarked(file)) {
      Map<String, Object> row = new HashMap<>();
      row.put("value", incoming + "/" + file.getName());
      row.put("name", file.getName());
      row.put("size", FileUtil.getSizeAndUnit(file.length()));
      row.put("corrupt", file.length() == 0);
      uploaded.add(row);
      if (file.length() == 0) {
        corrupts.add(incoming + "/" + file.getName());
      }
    }
  }
  request.setAttribute("uploaded", uploaded);
  request.setAttribute("corrupts", corrupts.toString());
%>
<html>
<head><title><airport:property function="GUI_Header" key="uploadHome.title" escapeXml="true"/></title>
<script>
function checkAvail() {
  var none = document.getElementsByName('totalFiles')[0].value == '0';
  var buttons = document.getElementsByClassName('needsFiles');
  for (var i = 0; i < buttons.length; i++) buttons[i].disabled = none;
}
</script></head>
<body onload="try { <c:out value="${onLoad}"/> } catch (e) {}">
<h1><airport:property function="GUI_Header" key="uploadHome.title" escapeXml="true"/></h1>
<p class="error"><c:out value="${errorMsg}"/></p>
<p><a href="transferFrameset.do"><airport:property function="GUI_Upload" key="send" escapeXml="true"/></a></p>
<h2><airport:property function="GUI_Upload" key="uploaded" escapeXml="true"/></h2>
<form method="post" action="processInsert.do">
<input type="hidden" name="totalFiles" value="${uploaded.size()}">
<input type="hidden" name="corrupts" value="<c:out value="${corrupts}"/>">
<c:if test="${empty uploaded}"><p><airport:property function="GUI_Upload" key="noFiles" escapeXml="true"/></p></c:if>
<table id="uploaded">
<c:forEach var="file" items="${uploaded}" varStatus="n">
  <tr><td><input type="checkbox" name="file_${n.index}" value="<c:out value="${file.value}"/>">
    <input type="hidden" name="sizeAndUnit_${n.index}" value="<c:out value="${file.size}"/>"></td>
  <td><c:out value="${file.name}"/></td><td><c:out value="${file.size}"/></td>
  <td><c:if test="${file.corrupt}"><airport:property function="GUI_Upload" key="corrupt" escapeXml="true"/></c:if></td></tr>
</c:forEach>
</table>
<p><airport:property function="GUI_Upload" key="folder" escapeXml="true"/>
<input type="text" name="myPath" value="<c:out value="${empty sessionScope.path ? '1' : sessionScope.path}"/>">
<c:out value="${sessionScope.folderPath}"/></p>
<%-- opened as uploadContentProviderHome.do: all the files go to the provider's folder for review --%>
<p><c:choose><c:when test="${param.contentProvider}">
<button class="needsFiles" formaction="contentProviderInsert.do"><airport:property function="ContentProvider" key="insertForReview" escapeXml="true"/></button>
</c:when><c:otherwise>
<button class="needsFiles" name="ActionName" value="okInsert"><airport:property function="GUI_Upload" key="insert" escapeXml="true"/></button>
<button class="needsFiles" formaction="insert.do"><airport:property function="GUI_Upload" key="insertIndex" escapeXml="true"/></button>
</c:otherwise></c:choose>
<button class="needsFiles" name="ActionName" value="DeleteUploadAssets" formaction="deleteInsert.do"><airport:property function="GUI_Upload" key="delete" escapeXml="true"/></button>
<button class="needsFiles" name="ActionName" value="DeleteCorruptAssets" formaction="deleteInsert.do"><airport:property function="GUI_Upload" key="deleteCorrupt" escapeXml="true"/></button></p>
<p><airport:property function="GUI_Upload" key="handOn" escapeXml="true"/> <input type="text" name="user">
<airport:property function="GUI_Upload" key="message" escapeXml="true"/> <input type="text" name="message">
<button class="needsFiles" formaction="processCantInsert.do"><airport:property function="GUI_Upload" key="handOn" escapeXml="true"/></button></p>
</form>
</body>
</html>
