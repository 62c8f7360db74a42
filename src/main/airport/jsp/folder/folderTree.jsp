<%@ include file="/jsp/common/taglibs.jspf" %>
<%-- draws a folder tree of the top window (theMenu, or the menu named by the parameter menu) --%>
<html>
<head>
<style>ul { list-style: none; padding-left: 1em; margin: 0 } a { text-decoration: none } a.selected { font-weight: bold }</style>
<script>
var menu = top['<c:out value="${empty param.menu ? 'theMenu' : param.menu}"/>'];
function start() {
    if (menu.children(-1).length > 0) {
        menu.draw();
    } else if (menu.name == 'theMenu') {
        menu.showPath('<c:out value="${empty sessionScope.path ? '1' : sessionScope.path}"/>');
    }
}
</script>
</head>
<body onload="start()">
<a href="#" id="root" onclick="menu.click(-1);return false"><airport:property function="GUI_Folder" key="root"/></a>
<div id="tree"></div>
</body>
</html>
