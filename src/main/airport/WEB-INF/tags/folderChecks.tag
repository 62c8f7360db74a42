<%@ tag pageEncoding="UTF-8" %><%@ attribute name="menus" required="true" type="java.lang.Object" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %><%@ taglib prefix="folder" tagdir="/WEB-INF/tags" %>
<%-- the folders of a struts-menu tree as check boxes "menus" (checked: restricted), each with its sub-folders --%>
<ul>
<c:forEach var="menu" items="${menus}">
  <li><label><input type="checkbox" name="menus" value="<c:out value="${menu.name}"/>"<c:if test="${menu.roles == '1'}"> checked</c:if>>
    <c:out value="${menu.title}"/></label>
    <c:if test="${not empty menu.menuComponents}"><folder:folderChecks menus="${menu.menuComponents}"/></c:if></li>
</c:forEach>
</ul>
