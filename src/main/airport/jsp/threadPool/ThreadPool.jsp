<%@ include file="/jsp/common/taglibs.jspf" %>
<html>
<head><title>Thread pool</title></head>
<body>
<h1>Thread pool</h1>
<table id="threadPool">
  <tr><td>Running</td><td>${isRunning}</td></tr>
  <tr><td>Working threads</td><td>${working} of ${max}</td></tr>
  <tr><td>Tasks done</td><td>${total}</td></tr>
  <tr><td>Tasks waiting</td><td>${threads.size()}</td></tr>
</table>
</body>
</html>
