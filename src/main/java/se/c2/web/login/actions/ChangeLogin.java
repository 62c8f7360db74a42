/*
 * Handles a password-change submission: it registers the client's resources, discards the current
 * session and checks the old login and password. It then rejects fixed passwords, stores the new
 * password through Engine.changeLogin and logs in again with it. On success a fresh session holds
 * the engine and the two menus built by createMenu, and getActionForward sends the user to the
 * client's EngineControl servlet. Failures forward to "error", usually with a localized "errorMsg"
 * request attribute.
 */
package se.c2.web.login.actions;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.business.login.LoginFacade;
import se.c2.engine.Engine;
import se.c2.exceptions.login.ChangePasswordException;
import se.c2.exceptions.login.IncorrectLoginException;
import se.c2.exceptions.user.InvalidPasswordException;
import se.c2.menu.Menu;
import se.c2.menu.MenuBuilder;
import se.c2.menu.MenuException;
import se.c2.util.resources.RM;
import se.c2.web.actions.AnonymousAction;
import se.c2.web.login.forms.ChangeLoginForm;
import se.c2.web.util.ServletManager;
import se.c2.web.util.Utilities;

public class ChangeLogin extends AnonymousAction {
	/**
	 * Changes the user's password and logs the user in with the new password.
	 * 
	 */
	@Override
	public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException, ServletException {
		Engine engine = null;

		ServletManager.cacheDisabled(request, response);

		// RM must be registered before getClientName is read below. Without a lang parameter only
		// the client name is registered; otherwise the request's language is used for the resource
		// lookups.
		if (request.getParameter("lang") == null) {
			RM.register(Utilities.getClientName(servlet.getServletContext().getRealPath("")));
		} else {
			RM.register(Utilities.getClientName(servlet.getServletContext().getRealPath("")), request.getParameter("lang"));
		}
		// The client name is used both for Engine.login and for building the forward path in
		// getActionForward.
		String client = RM.getClientName();

		// Make sure that the session is invalidated and removed
		request.getSession().invalidate();

		ChangeLoginForm changeLoginForm = (ChangeLoginForm) form;
		// Both conditions must hold. Because equalsIgnoreCase is used, "retailer" is refused in
		// any letter case, for example "Retailer".
		if (changeLoginForm.isValid() && (!changeLoginForm.getLoginChange().equalsIgnoreCase("retailer"))) {
			try {
				// The current login and password are verified before anything is changed. An
				// IncorrectLoginException is turned into a localized message looked up by the
				// exception's code.
				LoginFacade.isAValidUser(changeLoginForm.getLoginChange(), changeLoginForm.getPasswordChange());
			} catch (IncorrectLoginException incorrectLogin) {
				request.setAttribute("errorMsg", RM.getString("Exceptions", incorrectLogin.getCode()));
				return mapping.findForward("error");
			}

			// This runs only after the credentials are verified. A fixed password may not be
			// changed, and the message is looked up in the language given on the form.
			if (LoginFacade.isFixedPassword(changeLoginForm.getLoginChange(), changeLoginForm.getPasswordChange())) {
				String mess = RM.getString("FixedPassword", "Message", changeLoginForm.getLanguage());
				request.setAttribute("errorMsg", mess);
				return mapping.findForward("error");
			} else {
				try {
					String handler = request.getParameter("handler");

					if (handler == null) {
						handler = "EngineControl";
					}

					// The change must come before the login, because the login uses
					// getNewPassword. In the reverse order the login would try a password that has
					// not been stored yet.
					Engine.changeLogin(changeLoginForm);

					if (changeLoginForm.getLanguage() != null) {
						engine = Engine.login(client, changeLoginForm.getLoginChange(), changeLoginForm.getNewPassword(),
								changeLoginForm.getLanguage());
					} else {
						engine = Engine.login(client, changeLoginForm.getLoginChange(), changeLoginForm.getNewPassword());
					}

					// The session was invalidated above, so getSession creates a new one that
					// holds the engine and the menus.
					HttpSession session = request.getSession();
					session.setAttribute("engine", engine);

					createMenu(session);
					return getActionForward(mapping);
				} catch (IncorrectLoginException e) {
					// All three catch blocks handle their exception the same way. If
					// userHasPasswordExpired returns 1, "skip" is set, and the login is passed
					// back so the page can show it again.
					int result = LoginFacade.userHasPasswordExpired(changeLoginForm.getLoginChange());
					if (result == 1) {
						request.setAttribute("skip", "true");
					}
					request.setAttribute("errorMsg", RM.getString("Exceptions", e.getCode()));
					request.setAttribute("login", changeLoginForm.getLoginChange());
					return mapping.findForward("error");
				} catch (ChangePasswordException e) {
					int result = LoginFacade.userHasPasswordExpired(changeLoginForm.getLoginChange());
					if (result == 1) {
						request.setAttribute("skip", "true");
					}
					request.setAttribute("errorMsg", RM.getString("Exceptions", e.getCode()));
					request.setAttribute("login", changeLoginForm.getLoginChange());
					return mapping.findForward("error");
				} catch (InvalidPasswordException e) {
					int result = LoginFacade.userHasPasswordExpired(changeLoginForm.getLoginChange());
					if (result == 1) {
						request.setAttribute("skip", "true");
					}
					request.setAttribute("errorMsg", RM.getString("Exceptions", e.getCode()));
					request.setAttribute("login", changeLoginForm.getLoginChange());
					return mapping.findForward("error");
				}
			}
		} else {
			// Only the retailer case gets a message here. An invalid form with any other login
			// forwards to "error" without setting "errorMsg".
			if ((changeLoginForm.getLoginChange()).equalsIgnoreCase("retailer")) {
				request.setAttribute("errorMsg", RM.getString("GUI_Error", "ilegalUserName"));
			}
			return mapping.findForward("error");
		}
	}

	/**
	 * gets the error message from the GUI properties file
	 * 
	 * @param error
	 *            is the error code
	 * @return String the error message as a String
	 */
	protected static String getErrorMessage(String error) {
		// Get the error string from properties
		String errorFile = "Error";
		// The lookup has two steps. For example, error "3" reads key "LOGIN_ERROR_3" from the
		// Error bundle, and that result is then used as the key in FormOperations.
		String errorMsg = RM.getString(errorFile, "LOGIN_ERROR_" + error);
		errorMsg = RM.getString("FormOperations", errorMsg);
		return errorMsg;
	}

	/**
	 * The method creates the action forward for the main (EngineControl)
	 * 
	 * 
	 * @param mapping
	 * @return ActionForward
	 */
	protected ActionForward getActionForward(ActionMapping mapping) {
		String client = RM.getClientName();
		// For example, client "abc" gives the path "/abc/servlet/EngineControl".
		return new ActionForward("/" + client + "/servlet/EngineControl");
	}

	/**
	 * Creates the menu and the selection menu from the configured menu files
	 * 
	 */
	protected void createMenu(HttpSession httpSession) throws MenuException {
		// Each menu file path is the application path, then the separator, then a file name read
		// from MenuSettings. The results are stored under the session attributes "menu" and
		// "selectionMenu".
		String fileName = RM.getApplicationPath() + RM.SEPARATOR + RM.getString("MenuSettings", "menu");
		Menu menu = MenuBuilder.createMenu(fileName);
		httpSession.setAttribute("menu", menu);

		fileName = RM.getApplicationPath() + RM.SEPARATOR + RM.getString("MenuSettings", "selectionMenu");
		Menu selMenu = MenuBuilder.createMenu(fileName);
		httpSession.setAttribute("selectionMenu", selMenu);
	}
}
