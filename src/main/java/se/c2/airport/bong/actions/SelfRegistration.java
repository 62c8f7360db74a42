package se.c2.airport.bong.actions;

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

import se.c2.AirportContext;
import se.c2.business.customfield.CustomField;
import se.c2.business.customfield.DomainCustomField;
import se.c2.business.customfield.DomainValues;
import se.c2.business.entity.tree.TreeModelFactory;
import se.c2.business.entity.user.User;
import se.c2.business.entity.user.UserManager;
import se.c2.business.entity.user.password.UserDataPolicy;
import se.c2.business.entity.user.role.RoleCollection;
import se.c2.business.entity.user.usersession.UserSessionManager;
import se.c2.engine.Engine;
import se.c2.exceptions.EngineException;
import se.c2.exceptions.login.LoginException;
import se.c2.exceptions.user.FatalRoleException;
import se.c2.exceptions.user.RoleException;
import se.c2.exceptions.user.UserException;
import se.c2.menu.Menu;
import se.c2.menu.MenuBuilder;
import se.c2.menu.MenuException;
import se.c2.util.resources.RM;
import se.c2.web.actions.AnonymousAction;
import se.c2.web.util.ServletManager;
import se.c2.web.util.Utilities;

/**
 * An Action implementation that registers a new external user and logs the user in.
 *
 */
public class SelfRegistration extends AnonymousAction {
	private static Logger logger = LoggerFactory.getLogger(SelfRegistration.class);
	

	@Override
	public ActionForward process(ActionMapping mapping, ActionForm form,
		HttpServletRequest req, HttpServletResponse res)
		throws IOException, ServletException {
		SelfRegistrationForm selfRegistrationForm = (SelfRegistrationForm) form;
		
		RM.register(Utilities.getClientName(servlet.getServletContext().getRealPath("")));

		if (selfRegistrationForm.getPostingPage().equalsIgnoreCase("SelfRegLogin")) {
			return sendToErrorPage(mapping, req, res, null);
		}

		else {
			try {
				User user = createUser(selfRegistrationForm);
				loginUser(req, user);
			} catch (UserException | RoleException | LoginException e) {
			  return sendToErrorPage(mapping, req, res, RM.getString("Exceptions", e.getCode()));
			} catch (MenuException e) { // while creating menu
			  return sendToErrorPage(mapping, req, res, "Error creating menu: " + e.getCode());
			}
			return mapping.findForward("success");	
		}
	}	

	private User createUser(SelfRegistrationForm form) throws UserException, RoleException {
		User user = AirportContext.context().getUserManager().createUser(form.getUserNameOrEmail());
		user.setPasswd(UserManager.getRandomValuePassword(UserDataPolicy.getInstance().getPasswdLength()));
		user.setEmail(form.getEmail());
		user.setName(form.getName());
		user.setCompany(form.getCompany());
		setUserRoles(user);
		setParentUser(user);
		AirportContext.context().getUserManager().storeUser(user);
		TreeModelFactory treeFactory = new TreeModelFactory();
		treeFactory.createUserFolder(user);
		return user;
	}

	// The new user gets the role configured for self registration.
	private void setUserRoles(User user) throws FatalRoleException {
		RoleCollection roleCollection = new RoleCollection();
		String role = RM.getString("SelfRegistration", "roleName");
		roleCollection.add(AirportContext.context().getRoleManager().getRoleInstance(role));
		roleCollection.storeCollection();
		user.setRoles(roleCollection);
	}

	// The new user gets its parent defined by the division, or the default parent. 
	private void setParentUser(User user)  {
		String parentUser = RM.getString("SelfRegistration", "parent.division." + user.getCompany(), "");
		if (parentUser.length() == 0) {
			parentUser = RM.getString("SelfRegistration", "parent.division.default", "");
		}
		user.setParentUser(parentUser);
		}

	private void loginUser(HttpServletRequest req, User user) throws LoginException, MenuException {

		//Make sure that any previous user session has ended
		req.getSession().invalidate();
		
		Engine engine = Engine.login(RM.getClientName(), user.getLogin(), user.getPassword(), RM.getLanguage());
		req.getSession().setAttribute("engine", engine);
		UserSessionManager.createUserSession(user.getLogin());
		createMenu(req.getSession());

	}

	private void createMenu(HttpSession httpSession) throws MenuException {
		String fileName = RM.getApplicationPath() + RM.SEPARATOR +
				RM.getString("MenuSettings", "menu");
		// We must prepare the session menu
		Menu menu = MenuBuilder.createMenu(fileName);
		httpSession.setAttribute("menu", menu);
	}
	
	
	/**
	 * Send the user to the error page with the given error message.
   *
	 * @param mapping the ActionMapping used to select this instance
	 * @param req the HTTP request we are processing
	 * @param res the HTTP response we are creating
	 * @param errorMessage the error message to display
	 * @return the appropriate <code>ActionForward</code> for the error page
	 */
	private ActionForward sendToErrorPage(ActionMapping mapping,
		HttpServletRequest req,
		HttpServletResponse res,
		String errorMessage) {
		ServletManager.cacheDisabled(req, res);
		String onLoad = "if (top.location != this.location) " +
			"top.location = this.location;  init();";
		req.setAttribute("onLoad", onLoad);
		req.setAttribute("pageName", "SelfRegistration");
		if (errorMessage == null) {
			req.setAttribute("errorMsg", "");
		} else {
			req.setAttribute("errorMsg", errorMessage);
		}
		if (RM.getClientName().contains("assaabloy")) {
			DomainCustomField divisionCustomField = (DomainCustomField)CustomField.getInstance(104);
			DomainValues domainValues = divisionCustomField.getCompleteDomainValues(null);
			req.setAttribute("divisionValues", domainValues.getElements());
		}
		return mapping.findForward("error");
	}
}
