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
import se.c2.business.login.LoginFacade;
import se.c2.business.order.OrderCollection;
import se.c2.engine.Engine;
import se.c2.exceptions.login.IncorrectLoginException;
import se.c2.exceptions.user.ExpiredSessionException;
import se.c2.util.resources.RM;
import se.c2.web.actions.AnonymousAction;
import se.c2.web.login.forms.LoginForm;
import se.c2.web.util.Utilities;

/**
 * This class is used to log in from the order area
 * 
 */
public class OrderLogin extends AnonymousAction {
	/**
	 * Tries to log in the user to the system.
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
		String errorMsg = "";
		String login = "";
		OrderCollection oc = null;
		Engine engine = null;
		HttpSession httpSession = req.getSession();
		String action = req.getParameter("ActionName");

		RM.register(Utilities.getClientName(servlet.getServletContext().getRealPath("")));

		req.setAttribute("handler", "downloadOrderLogin.do");

		try {
			if ((action != null) && (action.equals("advancedOrder"))) {
				engine = (Engine) httpSession.getAttribute("engine");
				if (engine == null) {
					req.setAttribute("errorMsg", errorMsg);
					return mapping.findForward("error");
				}

				login = engine.getSession().getUser().getLogin();
				RM.setSession(engine.getSession());
				oc = AirportContext.context().getOrderManager().getOrderCollection(login);

				if ((oc == null) || (oc.isEmpty())) {
					req.setAttribute("errorMsg", RM.getString("Order", "noAvailableOrders"));
				} else {
					String homeHandler = "downloadOrderLogin.do?ActionName=advancedOrder";
					httpSession.setAttribute("homeHandler", homeHandler);
				}
			} else {
				RM.register(Utilities.getClientName(servlet.getServletContext().getRealPath("")));

				String client = RM.getClientName();
				LoginForm lf = (LoginForm) form;

				// If login form is not correct, forward to error page
				if ((lf.getLogin() == null) || (lf.getLogin().isEmpty()) || (lf.getPassword() == null)
						|| (lf.getPassword().isEmpty())) {
					// Something is wrong with the forms
					// set error message and forward to error page
					errorMsg = RM.getString("FormOperations", lf.getErrorMsg());
					req.setAttribute("errorMsg", errorMsg);

					return mapping.findForward("error");
				} else {

					// Make sure that the session is invalidated and removed
					req.getSession().invalidate();

					if (lf.getLanguage() != null) {
						engine = Engine.login(client, lf.getLogin(), lf.getPassword(), lf.getLanguage());
					} else {
						engine = Engine.login(client, lf.getLogin(), lf.getPassword());
					}

					// Create a session and set the engine object for
					// this session
					httpSession = req.getSession();

					httpSession.setAttribute("engine", engine);

					RM.setSession(engine.getSession());

					// Check if user needs to change password
					int result = LoginFacade.userHasPasswordExpired(lf.getLogin());
					if (result == 2) {
						req.setAttribute("errorMsg", RM.getString("Error", "changeLogin" + result));
						return mapping.findForward("error");
					}

					login = lf.getLogin();
					oc = AirportContext.context().getOrderManager().getOrderCollection(login);

					if ((oc == null) || (oc.isEmpty())) {
						req.setAttribute("errorMsg", RM.getString("Order", "noAvailableOrders"));

						return mapping.findForward("error");
					} else {
						String homeHandler = "downloadOrderLogin.do?ActionName=advancedOrder";
						httpSession.setAttribute("homeHandler", homeHandler);
					}
				}
			}
		} catch (IncorrectLoginException e) {
			req.setAttribute("errorMsg", RM.getString("Exceptions", e.getCode()));
			return mapping.findForward("error");
		} catch (ExpiredSessionException ese) {
			req.setAttribute("errorMsg", RM.getString("Exceptions", ese.getCode()));
			return mapping.findForward("error");
		}

		httpSession.setAttribute("orderList", oc);

		return mapping.findForward("success");
	}
}
