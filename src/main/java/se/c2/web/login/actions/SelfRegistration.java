package se.c2.web.login.actions;

import java.io.IOException;
import java.util.Map;

import javax.mail.MessagingException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.business.entity.user.User;
import se.c2.business.entity.user.UserFacade;
import se.c2.business.util.RequestParametersConvertor;
import se.c2.exceptions.login.ChangePasswordException;
import se.c2.exceptions.user.FatalRoleException;
import se.c2.exceptions.user.UserException;
import se.c2.util.resources.RM;
import se.c2.web.actions.AnonymousAction;
import se.c2.web.login.forms.SelfRegistrationForm;
import se.c2.web.user.util.UserAdminUtilities;
import se.c2.web.util.Utilities;

/**
 * A Struts Action class is an adapter between the contents of an incoming HTTP
 * request and the corresponding business logic that should be executed to
 * process this request.
 */

public class SelfRegistration extends AnonymousAction {

	private static final Logger logger = LoggerFactory.getLogger(SelfRegistration.class.getName());

	/**
	 * This methods take the self registration form and parses it. If the
	 * form is filled in, the user is created and a confirmation message is set.
	 */
	@Override
	public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse res)
			throws IOException, ServletException {

		logger.debug("IN SELF REGISTRATION WITH CLIENT = " + Utilities.getClientName(servlet.getServletContext().getRealPath("")));
		logger.debug("IN SELF REGISTRATION WITH LANG = " + req.getLocale().getLanguage());
		RM.register(Utilities.getClientName(req.getSession().getServletContext().getRealPath("")), "en");

		SelfRegistrationForm clf = (SelfRegistrationForm) form;

		// If the self registration form is not filled in, forward to error page
		if ((clf.getselfName() == null) || (clf.getselfCompany().isEmpty()) ||
				(clf.getselfEmail().isEmpty()) || (clf.getselfName().isEmpty())) {
			// form not filled in forward to error page
			return mapping.findForward("error");
		} else {
			if (!createUser(clf)) {
				logger.debug("THE USER WAS NOT CRATED CORRECTLY, PLEASE CHECK LOG FILES");
				req.setAttribute("message", RM.getString("Error", "errorMessage"));
			} else {
				RM.getString("UserAdmin", "newUsrMailOkMsg");
				req.setAttribute("message", RM.getString("GUI_Login", "selfRegisterMsgConfirm"));
			}
		}
		return mapping.findForward("success");
	}

	private boolean createUser(SelfRegistrationForm clf) {
		try {
			Map<String, String> params = RequestParametersConvertor.loadUserSelfRegInformation(clf);
			UserFacade userFacade = new UserFacade();
			User user;
			try {
				user = userFacade.createUser(params, true);
				UserAdminUtilities.processSendMail(user, "new");
			} catch (FatalRoleException fre) {
				fre.printStackTrace();
				return false;
			} catch (ChangePasswordException cpe) {
				cpe.printStackTrace();
				return false;
			} catch (MessagingException e) {
				e.printStackTrace();
				return false;
			}
		}
		catch(UserException ue) {
			ue.printStackTrace();
			return false;
		}
		return true;
	}
}
