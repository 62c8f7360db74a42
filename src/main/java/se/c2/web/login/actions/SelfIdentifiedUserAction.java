package se.c2.web.login.actions;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.AirportContext;
import se.c2.business.entity.user.Session;
import se.c2.business.entity.user.selfidentifieduser.SelfIdentifiedUser;
import se.c2.business.entity.user.usersession.UserSession;
import se.c2.business.util.CMDate;
import se.c2.engine.Engine;
import se.c2.exceptions.user.ExpiredSessionException;
import se.c2.util.resources.RM;
import se.c2.web.actions.AnonymousAction;
import se.c2.web.login.forms.SelfIdentifiedUserForm;
import se.c2.web.util.Utilities;

/**
 * This class is used for creating a new self identified user
 * 
 */
public class SelfIdentifiedUserAction extends AnonymousAction {

	/**
	 * Creates the self identified user.
	 * 
	 * @param mapping
	 *            the action mapping used to select this instance
	 * @param form
	 *            the optional ActionForm bean for this request (if any)
	 * @param req
	 *            the HTTP request we are processing
	 * @param res
	 *            the HTTP response we are creating
	 */
	@Override
	public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse res)
			throws IOException, ServletException {

		RM.register(Utilities.getClientName(servlet.getServletContext().getRealPath("")));
		HttpSession session = req.getSession();
		Engine engine = (Engine) session.getAttribute("engine");

		try {
			if (engine == null) {
				String msg = RM.getString("SelfIdentified", "CreateError", "", RM.getLanguage());
				req.setAttribute("errorMsg", msg);
				return mapping.findForward("error");
			}
			RM.put("session", engine.getSession());

			SelfIdentifiedUserForm userData = (SelfIdentifiedUserForm) form;

			if ("".equals(userData.getName()) || "".equals(userData.getEmail())) {
				return mapping.findForward("error");
			} else {
				// Save the self identified user
				SelfIdentifiedUser user = new SelfIdentifiedUser();
				user.setLogin(userData.getLogin());
				user.setName(userData.getName());
				user.setCompany(userData.getCompany());
				user.setPhone(userData.getPhone());
				user.setEmail(userData.getEmail());
				user.setDate(new CMDate(System.currentTimeMillis()));

				String id = AirportContext.context().getSelfIdentifiedUserManager().createSelfIdentifiedUser(user);

				if (!"".equals(id)) {
					// Save a user session for the self identified user
					UserSession userSession = new UserSession();
					userSession.setRegularUser("");
					userSession.setSelfIdentifiedUser(id);
					userSession.setDate(new CMDate(System.currentTimeMillis()));

					id = AirportContext.context().getUserSessionManager().createUserSession(userSession);

					// Setting userSession Id in Session
					((Session) RM.get("session")).setUserSessionID(id);

					return mapping.findForward("success");
				} else {
					String msg = RM.getString("SelfIdentified", "CreateError", "", RM.getLanguage());
					req.setAttribute("errorMsg", msg);
					return mapping.findForward("error");
				}
			}
		} catch (ExpiredSessionException e) {
			String msg = RM.getString("SelfIdentified", "CreateError", "", RM.getLanguage());
			req.setAttribute("errorMsg", msg);
			return mapping.findForward("error");
		}
	}
}
