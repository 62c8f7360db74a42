/*
 * Handles a forgotten-password request. The resource language comes from the engine in an existing
 * session, or else from the lang parameter. Logins that are empty, null or exactly "retailer" are
 * rejected. The client's "wrongPasswordPolitic" setting decides the next step: "lockUser" sends a
 * request-for-password mail for the associated users, and any other value mails the users to the
 * first user's address. Mail problems still forward to "success", with "errorMsg" set.
 */
package se.c2.web.login.actions;

import java.io.IOException;
import java.util.List;

import javax.mail.MessagingException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.business.entity.user.User;
import se.c2.business.entity.user.UserCollection;
import se.c2.business.entity.user.UserFacade;
import se.c2.business.mail.MailFacade;
import se.c2.engine.Engine;
import se.c2.util.resources.RM;
import se.c2.web.actions.AnonymousAction;
import se.c2.web.login.forms.ForgotPwdForm;
import se.c2.web.util.Utilities;

public class ProcessForgotPwd extends AnonymousAction {
	/**
	 * Handles a forgotten password request by mailing the associated users or
	 * requesting a new password, depending on the client's password policy.
	 */
	@Override
	public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse res)
			throws IOException, ServletException {
		String fromUsa = "";
		String fromEhp = "";

		fromUsa = req.getParameter("fromUsa");
		fromEhp = req.getParameter("fromEhp");

		Engine engine = null;

		// getSession(false) creates no session for an anonymous visitor, so the engine is read
		// only when a session already exists.
		HttpSession session = req.getSession(false);
		if (session != null) {
			engine = (Engine) session.getAttribute("engine");
		}

		if (engine != null) {
			String lang = engine.getLanguage();
			RM.register(Utilities.getClientName(servlet.getServletContext().getRealPath("")), lang);
		} else {
			if (req.getParameter("lang") == null) {
				RM.register(Utilities.getClientName(servlet.getServletContext().getRealPath("")));
			} else {
				RM.register(Utilities.getClientName(servlet.getServletContext().getRealPath("")), req.getParameter("lang"));
			}
		}

		ForgotPwdForm fp = (ForgotPwdForm) form;
		// This check uses case-sensitive equals, so only the exact lowercase "retailer" gets the
		// illegal-name message.
		if ((fp.getLogin() == null) || (fp.getLogin().isEmpty()) || (fp.getLogin().equals("retailer"))) {
			if ("retailer".equals(fp.getLogin())) {
				req.setAttribute("errorMsg", RM.getString("GUI_Error", "ilegalUserName"));
			} else {
				req.setAttribute("errorMsg", RM.getString("GUI_Error", "forgotPwdError"));
			}
			// fromUsa and fromEhp are passed on to the target page on every path. They are null
			// when the parameters are absent.
			req.setAttribute("fromUsa", fromUsa);
			req.setAttribute("fromEhp", fromEhp);

			return mapping.findForward("error");
		} else {
			try {
				req.setAttribute("fromUsa", fromUsa);
				req.setAttribute("fromEhp", fromEhp);

				// The setting defaults to an empty string, so equals can be called on it. Only the
				// exact value "lockUser" turns sendPwd off.
				String clientPwdPolicy = RM.getString("Settings", "wrongPasswordPolitic", "");
				boolean sendPwd = true;
				if (clientPwdPolicy.equals("lockUser")) sendPwd = false;
				new UserFacade();
				UserCollection usrCol = UserFacade.getAsociatedUsers(fp.getLogin(), sendPwd);

				// usrList is null only when usrCol is null. The check below tests usrCol first, so
				// isEmpty is never called on null.
				List<User> usrList = (usrCol == null) ? null : usrCol.getUsers();

				if ((usrCol == null) || usrList.isEmpty()) {
					// No associated users found - forward to error page
					req.setAttribute("errorMsg", RM.getString("GUI_Error", "forgotPwdError"));

					return mapping.findForward("error");
				} else {
					// Clearing "errorMsg" keeps a successful request from showing an error text.
					req.setAttribute("errorMsg", "");

					MailFacade mailf = new MailFacade();

					if (!sendPwd) {
						mailf.requestForPwdMail(usrList);
						req.setAttribute("lockUsr", Boolean.TRUE);
					} else {
						req.setAttribute("lockUsr", Boolean.FALSE);
						// Only the first user's email is used as the recipient, while the whole
						// list is passed to the mail. An empty address forwards to "success" with
						// an error message and sends nothing.
						User usr = usrList.get(0);
						String toAddress = usr.getEmail();
						if (toAddress.isEmpty()) {
							req.setAttribute("errorMsg", RM.getString("GUI_Error", "noEmailAddressFPError",
									"Error: request couldn't be fulfilled"));
							return mapping.findForward("success");
						}
						mailf.forgotPwdMail(toAddress, usrList);
					}
				}

				return mapping.findForward("success");

			} catch (MessagingException me) {
				// A MessagingException still forwards to "success" rather than "error", and the
				// page reports the failure through "errorMsg".
				req.setAttribute("errorMsg", RM.getString("GUI_Error", "noMailSent",
						"Error: request couldn't be fulfilled"));

				return mapping.findForward("success");
			}
		}
	}
}
