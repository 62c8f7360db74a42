<%@ include file="/jsp/common/taglibs.jspf" %>
<%-- The review lists' link: the provider's files of the status chosen (cfMode) --%>
<jsp:forward page="/contentProviderSearch.do"><jsp:param name="cfMode" value="${cfMode}"/></jsp:forward>
