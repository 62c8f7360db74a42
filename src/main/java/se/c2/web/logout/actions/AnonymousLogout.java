/*
 * Ends the current engine session and logs the browser straight back in with the anonymous
 * credentials held in the Settings resources. process first calls cleanSession to release the old
 * engine and clear its session attributes. It then logs in, stores the new engine in the HTTP
 * session, starts the client's monitor and builds the menu. A rejected login forwards to "error"
 * with a localized message; otherwise the forward is picked from the ActionName parameter.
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

import se.c2.business.monitoring.WebMonitor;
import se.c2.business.util.ServletFacade;
import se.c2.engine.Engine;
import se.c2.exceptions.login.IncorrectLoginException;
import se.c2.exceptions.user.ExpiredSessionException;
import se.c2.menu.Menu;
import se.c2.menu.MenuBuilder;
import se.c2.menu.MenuException;
import se.c2.monitoring.Monitor;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;
import se.c2.web.util.Utilities;

public class AnonymousLogout extends EngineAction {
	@Override
    public ActionForward process(
			ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
 
		try {

			// Must run before the login: it works on the inherited engine field and removes the
			// "engine" attribute, so running it later would wipe the new engine stored below.
			cleanSession(request);
			
			String userName = "";
			String password = "";
			String clientName = "";
			// The current language is read here so that registering the client from the web app's
			// real path keeps that language.
			String actualLanguage = RM.getLanguage();

			clientName = Utilities.getClientName(servlet.getServletContext().getRealPath(""));
			RM.register(clientName, actualLanguage);

			userName = RM.getString("Settings", "anonymousUser");
			password = RM.getString("Settings", "anonymousPassword");
			
			// Throws IncorrectLoginException if the configured anonymous user name and password
			// are rejected; the catch below handles it.
			Engine engine = Engine.login(clientName, userName, password, actualLanguage);
            HttpSession session = request.getSession();
			session.setAttribute("engine", engine);
			
			// Create the monitor for this client.
			Monitor.createMonitor(Utilities.getClientName(servlet.getServletContext().getRealPath("")));
            WebMonitor wMonitor = Monitor.getWebMonitor();
            // Ties the web monitor to the session id of the newly logged-in engine.
            wMonitor.setSessionId(engine.getSessionId());
			
			createMenu(session);
		} catch (IncorrectLoginException e) {
			e.printStackTrace();			
			// The exception's code is used as the key into the Exceptions resource.
			request.setAttribute("errorMsg", RM.getString("Exceptions",e.getCode()));
			return(mapping.findForward("error"));
		}

		// Forward to the page for the requested action, if any
		String action = request.getParameter("ActionName");
		// The forward name is "success" plus the raw parameter, so ActionName=News selects
		// "successNews"; without the parameter plain "success" is used.
		if (action != null)
			return(mapping.findForward("success" + action));

		return(mapping.findForward("success"));
	}
	
	/**
	 * Frees the webserver structures of the current engine session and removes engine, dom and
	 * menu from the HTTP session. The client name is captured first and registered with RM again
	 * at the end. An expired session skips only the facade cleanup; the attributes are still
	 * removed.
	 */
	public void cleanSession(HttpServletRequest request) {
        String client = RM.getClientName();
        try {
            //Clean up the structures of this session in the webserver
            ServletFacade servletFacade = new ServletFacade(engine.getSession());
            servletFacade.cleanSession();
        } catch (ExpiredSessionException e1) {
            //Session is already invalidated
            e1.printStackTrace();
        }
        HttpSession httpSession = request.getSession();
        httpSession.removeAttribute("engine");
		httpSession.removeAttribute("dom");
		httpSession.removeAttribute("menu");
        RM.register(client);   
    }
	
	private void createMenu(HttpSession httpSession) throws MenuException {
		// The path joins the application path, RM.SEPARATOR and the file name stored under key
		// "menu" in MenuSettings.
		String fileName = RM.getApplicationPath() + RM.SEPARATOR + RM.getString("MenuSettings", "menu");
		Menu menu = MenuBuilder.createMenu(fileName);
		httpSession.setAttribute("menu", menu);
	}

}
