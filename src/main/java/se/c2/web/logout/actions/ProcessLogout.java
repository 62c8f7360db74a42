/*
 * Logs a user off by clearing the current engine session and its HTTP session attributes, then
 * forwards to "success" without a new login.
 */
package se.c2.web.logout.actions;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.business.util.ServletFacade;
import se.c2.exceptions.user.ExpiredSessionException;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;

/**
 * Process a user logging off.
 */
public class ProcessLogout extends EngineAction {
	private static final Logger logger = LoggerFactory.getLogger(ProcessLogout.class.getName());

	@Override
    public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		cleanSession(request);
		
		return(mapping.findForward("success"));
	}    
	
	/**
	 * Removes the engine from the HttpSession
	 */
	public void cleanSession(HttpServletRequest request)
	{
        // Captured before the cleanup and registered with RM again at the end of the method.
        String client = RM.getClientName();
        try {
            //Clean up the structures of this session in the webserver
            ServletFacade servletFacade = new ServletFacade(engine.getSession());
            servletFacade.cleanSession();
        } 
        catch (ExpiredSessionException e1) {
            //Session is already invalidated
        }
        // Also reached when the session had already expired, so engine, dom and menu are removed
        // in that case too.
        HttpSession httpSession = request.getSession();
		httpSession.removeAttribute("engine");
		httpSession.removeAttribute("dom");
		httpSession.removeAttribute("menu");
        RM.register(client);
    }
}
