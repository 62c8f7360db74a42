package se.c2.airport.bong.actions;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.AirportContext;
import se.c2.airport.bong.entity.UserSelections;
import se.c2.business.entity.user.Session;
import se.c2.business.selection.Selection;
import se.c2.web.actions.EngineAction;

/**
 * Load the user selections
 * 
 * 
 */
public class LoadSelections extends EngineAction {
	
	/**
	 * Display all the selections.
	 * @param request The servlet request we are processing
	 * @param response The servlet response we are producing
	 * @return The ActionForward instance describing where and how control should be forwarded or null
	 * if the response has already been completed. 
	 * @throws ServletException
	 * @throws IOException
	 */
	@Override
	public ActionForward process(@SuppressWarnings("unused") ActionMapping mapping,
								 @SuppressWarnings("unused") ActionForm form,
								 HttpServletRequest request,
			             	     @SuppressWarnings("unused") HttpServletResponse response)
		throws ServletException,
		IOException {
		Session session = engine.getSession();
		String login = session.getUser().getLogin();
		try {
			AirportContext.context().getUserSelectionsManager().deleteExpiredUserSelections(login);
		} catch(Exception e) {/* ignore */}
		List<UserSelections> list = AirportContext.context().getUserSelectionsManager().getUserSelections(login);
		Selection selection = engine.getActiveSelection();
		request.setAttribute("HasSelection", selection.getSize() != 0 ? "true" : "false");
		request.setAttribute("SelectionsList", list);
		return mapping.findForward("success");
	}
}
