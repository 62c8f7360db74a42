<%@ include file="/jsp/common/taglibs.jspf" %>
<c:redirect url="/fieldSelected.do"><c:param name="id" value="${param.cfId}"/></c:redirect>
