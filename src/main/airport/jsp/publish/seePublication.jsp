<%@ include file="/jsp/common/taglibs.jspf" %>
<%-- the recipient's publication: its tasks (GUI_Tasks), then its assets as the result pages show them --%>
<p id="tasks"><b><c:out value="${taskHeader}"/></b><c:forEach var="task" items="${tasks}"><c:if test="${task.isEnabled}">
  <a href="<c:out value="${task.linkAction}"/>" title="<c:out value="${task.linkOverText}"/>"><c:out value="${task.linkText}"/></a></c:if></c:forEach></p>
<jsp:include page="/jsp/results/results.jsp"/>
