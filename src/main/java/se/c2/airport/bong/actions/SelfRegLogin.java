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

import se.c2.business.entity.tree.TreeModelFactory;
import se.c2.business.entity.user.User;
import se.c2.business.entity.user.UserFacade;
import se.c2.business.entity.user.usersession.UserSessionManager;
import se.c2.business.util.StringUtilities;
import se.c2.engine.Engine;
import se.c2.exceptions.login.IncorrectLoginException;
import se.c2.menu.Menu;
import se.c2.menu.MenuBuilder;
import se.c2.menu.MenuException;
import se.c2.util.resources.RM;
import se.c2.web.actions.AnonymousAction;
import se.c2.web.util.ServletManager;
import se.c2.web.util.Utilities;

/**
 * The SelfRegLogin action class handles events coming from the login page
 * for external users who might not have an account.
 *
 */
public class SelfRegLogin extends AnonymousAction {
	
	private static final Logger logger = LoggerFactory.getLogger(SelfRegLogin.class);
	
	/**
	 * Process an incoming request on the login page. This method
	 * handles the dispatching of logins from guest users etc.
	 * 
	 * @param mapping The ActionMapping used to select this instance
	 * @param form The optional ActionForm bean for this request
	 * @param req The HTTP request we are processing
	 * @param res The HTTP response we are creating
	 * @return Returns the relevant ActionForward to determine the output
	 */
	@Override
	public ActionForward process(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse res)
			throws IOException, ServletException {
		
		SelfRegLoginForm loginForm = (SelfRegLoginForm) form;
		String client = Utilities.getClientName(req.getSession().getServletContext().getRealPath(""));
		String lang = getLanguage(req, client);
		
		RM.register(client, lang);

		boolean selfRegistration = RM.getString("SelfRegistration", "active", "false")
			.equalsIgnoreCase("true") ? true : false;

		if (StringUtilities.isNullOrEmpty(loginForm.getUserNameOrEmail())) {
				return sendToErrorPage(mapping, req, res, null);
		}

		User user = UserFacade.getUser(loginForm.getUserNameOrEmail());
		if (user == null) {
				return mapping.findForward("selfRegistration");
		}
		// Only users of the self-registration role, who are never told their password, log in by name.
		String selfRegistered = RM.getString("SelfRegistration", "roleName");
		if (user.getRoles().getRoles().stream().noneMatch(role -> role.getName().equals(selfRegistered))) {
			return sendToErrorPage(mapping, req, res, RM.getString("Exceptions", "incorrectLogin"));
		}
		return login(user, req, mapping, res);
	}
  
	/**
	 * Gets language from parameter, or the client's default language if none is given.
	 */
	private String getLanguage(HttpServletRequest req, String client) {
		String lang = req.getParameter("lang");
    
		if (lang == null) {
			RM.register(client);
			lang = RM.getString("Settings", "defaultLanguage", "en");
		}
		return lang;
	}

	private ActionForward login(User user, HttpServletRequest req, ActionMapping mapping, HttpServletResponse res)
			throws MenuException {

		verifyUserFolder(user);
		
		// Make sure any previous user sessions are ended
		req.getSession().invalidate();
		
		try {
			Engine engine = Engine.login(RM.getClientName(), user.getLogin(), user.getPassword(), RM.getLanguage());
			req.getSession().setAttribute("engine", engine);
			createMenu(req.getSession());
		} catch (IncorrectLoginException e) {
			return sendToErrorPage(mapping, req, res, RM.getString("Exceptions", e.getCode()));
		}       

		UserSessionManager.createUserSession(user.getLogin());
		return mapping.findForward("success");
	}
	
	private void verifyUserFolder(User user) {
		// Make sure the user has a user folder.
		TreeModelFactory treeFactory = new TreeModelFactory();
		if (!treeFactory.hasUserFolder(user))
			treeFactory.createUserFolder(user);
  }

	private void createMenu(HttpSession httpSession) throws MenuException {
		String fileName = RM.getApplicationPath() + RM.SEPARATOR +
			RM.getString("MenuSettings", "menu");
		Menu menu = MenuBuilder.createMenu(fileName);
		httpSession.setAttribute("menu", menu);
	}

	/**
	 * Send the user to the error page with the given error message
	 *
	 * @param mapping the ActionMapping used to select this instance
	 * @param req the HTTP request we are processing
	 * @param res the HTTP response we are creating
	 * @param errorMessage the error message to display
	 * @return the appropriate <code>ActionForward</code> for the error page
	 */
	private ActionForward sendToErrorPage(ActionMapping mapping,
		HttpServletRequest req, HttpServletResponse res, String errorMessage) {
		
		ServletManager.cacheDisabled(req, res);
		req.setAttribute("errorMsg", Strings.nullToEmpty(errorMessage));
		req.setAttribute("onLoad",
			"if (top.location != document.location) top.location = document.location; init();");
		req.setAttribute("pageName", "SelfRegLogin"); 
		req.setAttribute("enableLink", Boolean.TRUE);
		return mapping.findForward("error");
	}
	
}
