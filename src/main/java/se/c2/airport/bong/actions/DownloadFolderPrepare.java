/*
 * Guards the folder-download page. Errors found by the folder administration check forward to
 * error, and a missing downloadFolder.do right forwards to noAccess. Otherwise the request gets
 * the adminFolder operation and page attributes before forwarding to success.
 */
package se.c2.airport.bong.actions;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.web.actions.EngineAction;
import se.c2.web.folder.administration.actions.AdministrateFolder;
import se.c2.web.util.WebRightsMap;

public class DownloadFolderPrepare extends EngineAction{
    private Logger logger = LoggerFactory.getLogger(getClass().getName());
    
    @Override
    public ActionForward process(ActionMapping mapping, ActionForm form,
	    HttpServletRequest request, HttpServletResponse response)
	    throws IOException, ServletException {
	AdministrateFolder.checkForErrors(request);
	// checkForErrors reports through the errorMsg request attribute, so it must run before this
	// test; errors take precedence over the access check.
	if(request.getAttribute("errorMsg")!=null){
	    return mapping.findForward("error");
	}// has access?
	else if (!WebRightsMap.hasRightTo("downloadFolder.do")){
	    return mapping.findForward("noAccess");
	}
	String pageName = "adminFolder";
	request.setAttribute("operation", pageName);
	request.setAttribute("pageName", pageName);
	request.setAttribute("frameName", "page");
	
	return mapping.findForward("success");
    }
}
