package se.c2.web.login.actions;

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

import se.c2.business.login.LoginFacade;
import se.c2.business.monitoring.WebMonitor;
import se.c2.engine.Engine;
import se.c2.exceptions.login.IncorrectLoginException;
import se.c2.menu.Menu;
import se.c2.menu.MenuBuilder;
import se.c2.menu.MenuException;
import se.c2.monitoring.Monitor;
import se.c2.util.resources.RM;
import se.c2.web.actions.AnonymousAction;
import se.c2.web.login.forms.LoginForm;
import se.c2.web.util.Utilities;

public class Login extends AnonymousAction {
	private static final Logger logger = LoggerFactory.getLogger(Login.class.getName());

	public static final String GUI_LOGIN_PROPERTIES_FILE = "GUI_Login";

	/**
	 * This methods take the login form and parses it. If login succeeds and
	 * user is logged in, the action forward is constructed.
	 */
	@Override
	public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest req,
			HttpServletResponse res) throws IOException, ServletException {
		// Parse Login Form
		LoginForm lf = (LoginForm) form;
		RM.register(Utilities.getClientName(servlet.getServletContext().getRealPath("")));

		// Get client
		String client = RM.getClientName();

		// Create a monitor instance
		WebMonitor wMonitor = setupWebMonitor(req, client, lf);

		// If login form is not correct, forward to error page
		if (lf.getLogin().isEmpty() || lf.getPassword().isEmpty()) {
			// Something is wrong with the forms
			// set error message and forward to error page
			return missingDetails(req, lf, mapping);
		} else {
			// login form seems to be okay
			try {
				return loginAttempt(req, lf, client, wMonitor, mapping);
			} catch (IncorrectLoginException e) {
				req.setAttribute("errorMsg", RM.getString("Exceptions", e.getCode()));
				return mapping.findForward("error");
			}
		}
	}

	public static void createMenu(HttpSession httpSession) throws MenuException {
		String fileName = RM.getApplicationPath() + RM.SEPARATOR + RM.getString("MenuSettings", "menu");
		Menu menu = MenuBuilder.createMenu(fileName);
		httpSession.setAttribute("menu", menu);

		fileName = RM.getApplicationPath() + RM.SEPARATOR + RM.getString("MenuSettings", "selectionMenu");
		Menu selMenu = MenuBuilder.createMenu(fileName);
		httpSession.setAttribute("selectionMenu", selMenu);
	}

	private WebMonitor setupWebMonitor(HttpServletRequest req, String client, LoginForm lf) {
		// Prepare the monitor
		Monitor.createMonitor(Utilities.getClientName(servlet.getServletContext().getRealPath("")));
		WebMonitor wMonitor = Monitor.getWebMonitor();

		// Parse the incoming URI and get the action name
		wMonitor.setActionName(Utilities.extractURIName(req.getRequestURI()));

		// Set static parameters for the monitor
		wMonitor.setClientName(client);
		wMonitor.setUserName(lf.getLogin());
		wMonitor.setUserIP(req.getRemoteHost());
		wMonitor.setUserAgent(req.getHeader("User-Agent"));

		return wMonitor;
	}

	private ActionForward missingDetails(HttpServletRequest req, LoginForm lf, ActionMapping mapping) {
		req.setAttribute("errorMsg", RM.getString("FormOperations", lf.getErrorMsg()));
		req.getSession().removeAttribute("menu");
		req.getSession().removeAttribute("selectionMenu");

		return mapping.findForward("error");
	}

	private ActionForward loginAttempt(HttpServletRequest req, LoginForm lf, String client, WebMonitor wMonitor,
			ActionMapping mapping) throws IncorrectLoginException {
		// Make sure that the session is invalidated and removed
		req.getSession().invalidate();

		Engine engine;

		// log user in
		if (lf.getLanguage() != null) {
			engine = Engine.login(client, lf.getLogin(), lf.getPassword(), lf.getLanguage());
		} else {
			engine = Engine.login(client, lf.getLogin(), lf.getPassword());
		}
		// Create a session and set the menu and engine objects for
		// this session
		HttpSession session = req.getSession();
		session.setAttribute("engine", engine);

		createMenu(session);

		// update the monitors session data
		wMonitor.setSessionId(engine.getSessionId());

		// Check if user needs to change password
		int result = LoginFacade.userHasPasswordExpired(lf.getLogin());
		if (result == 1) {
			req.setAttribute("skip", "true");
			req.setAttribute("errorMsg", RM.getString("Error", "changeLogin" + result));
			req.setAttribute("login", lf.getLogin());
			return mapping.findForward("changePasswd");
		} else if (result == 2) {
			req.setAttribute("errorMsg", RM.getString("Error", "changeLogin" + result));
			req.setAttribute("login", lf.getLogin());
			return mapping.findForward("changePasswd");
		}

		return new ActionForward("/" + client + "/servlet/EngineControl");
	}
}
