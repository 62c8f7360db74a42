package se.c2.airport.bong.actions;

import com.google.common.base.Strings;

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

import se.c2.business.entity.user.UserFacade;
import se.c2.business.entity.user.usersession.UserSessionManager;
import se.c2.business.monitoring.WebMonitor;
import se.c2.engine.Engine;
import se.c2.exceptions.login.IncorrectLoginException;
import se.c2.menu.MenuBuilder;
import se.c2.menu.MenuException;
import se.c2.monitoring.Monitor;
import se.c2.util.resources.RM;
import se.c2.web.actions.AnonymousAction;
import se.c2.web.login.forms.BELoginForm;
import se.c2.web.util.ServletManager;
import se.c2.web.util.Utilities;

/**
 * Attempts to authenticate the user given by login and password.
 *
 */
public class Login extends AnonymousAction {
	
    /**
     * Logger for this class
     */
	private final static Logger logger = LoggerFactory.getLogger(Login.class);

	 /**
     * Attempts to login the user, and create a menu if successful.
     *
     * @param mapping	The ActionMapping used to select this instance
     * @param form		The ActionForm
     * @param req		The HTTP Request we are processing
     * @param response	The HTTP Response we are producing
     * @return The ActionForward instance describing where and how control
     * should be forwarded or null is the response has already been completed
     * @exception IOException
     * @exception ServletException
     */
    @Override
	public ActionForward process(ActionMapping mapping, ActionForm form,
        HttpServletRequest req,
        HttpServletResponse response) throws IOException, ServletException {
     
    	ServletManager.cacheDisabled(req, response);
        String client = Utilities.getClientName(servlet.getServletContext().
            getRealPath(""));

        String lang = getLanguage(req);
        String actionName = Utilities.extractURIName(req.getRequestURI());
        String remoteAdress = req.getRemoteHost();
        String userAgent = req.getHeader("User-Agent");
        BELoginForm lf = (BELoginForm) form;
        RM.register(client, lang);
        WebMonitor wMonitor = setupWebMonitor(client, lf.getLogin(), actionName, remoteAdress, userAgent);
        if (lf.getLogin().isEmpty() || lf.getPassword().isEmpty()) {
        	return missingDetails(req, lf, lang, mapping);
        } else {
            try {
            	return loginAttempt(req, lf, wMonitor, mapping);
			} catch (IncorrectLoginException e) {
		    	req.setAttribute("errorMsg", RM.getString("Exceptions", e.getCode()));
                return mapping.findForward("error");      		
			}
        } 
    }
    
    /**
     * Creates a menu according to the properties file configured by RM. 
     * @param httpSession The session to which the menu will be associated.
     * @throws MenuException
     */
    private void createMenu(HttpSession httpSession) throws MenuException {
		String fileName = RM.getApplicationPath() + RM.SEPARATOR + RM.getString("MenuSettings", "menu");
		httpSession.setAttribute("menu", MenuBuilder.createMenu(fileName));
    }
    
    /**
     * Error handling for when one of the required details is missing.
     * @param req The HTTP Request we are processing
     * @param lf The ActionForm
     * @param lang The language in which the error should show.
     * @param mapping	The ActionMapping used to select this instance
     * @return The ActionForward instance describing where and how control should be forwarded
     */
    private ActionForward missingDetails(HttpServletRequest req, BELoginForm lf, 
    		@SuppressWarnings("unused") String lang, ActionMapping mapping) {
    	req.setAttribute("errorMsg", RM.getString("FormOperations", lf.getErrorMsg()));
        req.getSession().removeAttribute("menu");
        return mapping.findForward("error");		
    }
    
    /**
     * Attempts to log in the user.
     * @param req The HTTP Request we are processing
     * @param lf The ActionForm
     * @param wMonitor The web monitor, if the login succeeds it is set to used in future requests.
     * @param mapping	The ActionMapping used to select this instance
     * @return The ActionForward instance describing where and how control should be forwarded
     * @throws IncorrectLoginException
     */
    private ActionForward loginAttempt(HttpServletRequest req, BELoginForm lf, WebMonitor wMonitor, 
    		ActionMapping mapping) throws IncorrectLoginException {
 		req.getSession().invalidate();
		Engine engine = Engine.login(RM.getClientName(), lf);
		HttpSession session = req.getSession();
		session.setAttribute("engine", engine);
		wMonitor.setSessionId(engine.getSessionId());
		createMenu(session);
		boolean isSelfIdentified = UserFacade.isSelfIdentified(lf.getLogin());
    	if(isSelfIdentified) {
    		req.setAttribute("login", lf.getLogin());
    		return mapping.findForward("selfIdentified");
    	}
    	UserSessionManager.createUserSession(lf.getLogin());
        return mapping.findForward("success");
    }

    /**
     * Sets up the web monitor for tracking web events.
     * @param client Registered name of the client.
     * @param login Username.
     * @param actionName Name associated with the action class.
     * @param remoteAdress The client address of the machine making the request.
     * @param userAgent Identifies the user agent originating the request.
     * @return The web monitor to be used.
     */
    private WebMonitor setupWebMonitor(String client, String login, String actionName, String remoteAdress,
			String userAgent) {
		Monitor.createMonitor(client);
		WebMonitor wMonitor = Monitor.getWebMonitor();
        if (wMonitor != null) {
            wMonitor.setActionName(actionName);
            wMonitor.setClientName(RM.getClientName());
            wMonitor.setUserName(login);
            wMonitor.setUserIP(remoteAdress);
            wMonitor.setUserAgent(userAgent);
        }
		return wMonitor;
	}
    
    /**
     * Gets the language code used for displayed data.
     * @param req The HTTP Request we are processing
     * @return The two-letter language code.
     */
	private String getLanguage(HttpServletRequest req) {
		return Strings.isNullOrEmpty(req.getParameter("lang")) ? RM.getString("Settings", "defaultLanguage", "en") :
				req.getParameter("lang");
	}
}
