package se.c2.web.actions;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.inject.InjectFactory;
import se.c2.util.resources.RM;
import se.c2.web.util.Utilities;

/**
 * All user-accessable actions should extend this class. It sets up the RM and
 * does various setup for each unique action with regards to session attributes.
 */
public abstract class AnonymousAction extends Action {
	private static final Logger logger = LoggerFactory.getLogger(
			AnonymousAction.class.getName());

	@Override
	public ActionForward execute(
			ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response)
					throws Exception {
		InjectFactory.getInjector().injectMembers(this);
		
		RM.register(Utilities.getClientName(servlet.getServletContext().getRealPath("")));
		request.getSession().setAttribute("clientName", RM.getClientName());
		request.getSession().setAttribute("defaultLanguage", RM.getLanguage());
		request.getSession().setAttribute("applicationName", RM.getString("GUI_Login", "AirportLogin.ApplicationName"));
		
		logger.trace("Entering process for " + this.getClass().getName());
		ActionForward result = process(mapping, form, request, response);
		logger.trace("Exited process for " + this.getClass().getName());
		return result;
	}
	
	/* Additions for non-engine specific functionality that makes
	 * extension easier. */
	
	/**
	 * You can override this in the event that an action should return
	 * something else in the event of some failure.
	 * 
	 * @param mapping
	 * @param form
	 * @param req
	 * @param res
	 * 
	 * @return A forward object.
	 */
	protected ActionForward getForwardOnInvalid(
			ActionMapping mapping,
			ActionForm form,
			HttpServletRequest req,
			HttpServletResponse res) {
		return new ActionForward("/" + RM.getClientName() + "/servlet/SessionExpired");
	}
	
	/**
	 * This is the heart-and-soul engine method. It's been factored out as to
	 * keep concerns separate. You should always override this and place any
	 * logic that is specific to your actions here. Note that it is recommended
	 * to place your logic in a private method to keep concerns separate  
	 * -do not just place lines of if statements for jumping around in the
	 * .do page.                                                         
	 * 
	 * @param mapping
	 * @param form
	 * @param req
	 * @param res
	 * @return A forward object, usually from a mapping.
	 */
	public abstract ActionForward process(ActionMapping mapping,
			ActionForm form,
			HttpServletRequest req,
			HttpServletResponse res) throws IOException, ServletException;
}
