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
import se.c2.exceptions.user.ExpiredSessionException;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;

/**
 * Load an user selection
 * 
 * 
 */
public class LoadSelection extends EngineAction {
	
	/**
	 * Display the user's saved selections together with an error message
	 * @param request The HTTP request we are processing
	 */
	private void displaySelections(HttpServletRequest request)  
		throws ExpiredSessionException {
		Session session = engine.getSession();
		String login = session.getUser().getLogin();
		List<UserSelections> list = AirportContext.context().getUserSelectionsManager().getUserSelections(login);
		request.setAttribute("SelectionsList", list);
		request.setAttribute("errorMsg", RM.getString("GUI_Selection", "cannot_load"));
	}
	
	/**
	 * Loads the selection to the active selection.
	 * @param request
	 * @param selectionObj
	 */
	private void loadSelection(HttpServletRequest request, UserSelections selectionObj) {
		Selection selection = engine.getActiveSelection();
		selection.clearAssets();
		for(Integer assetId : selectionObj.getAssets()) {
			selection.addAsset(assetId);
		}
		request.getSession().setAttribute("selectedTab", "showFileBasket");
	}
	
	/**
	 * Loads the saved selection given by the key parameter into the active selection.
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
		String key = request.getParameter("key");
		UserSelections selectionObj = AirportContext.context().getUserSelectionsManager().getUserSelection(key);
		if (selectionObj == null || !selectionObj.getLogin().equals(engine.getUserName())) {	
			displaySelections(request);
			return mapping.findForward("loadSelections");
		}
		else {
			loadSelection(request, selectionObj);
			return mapping.findForward("fileTools");
		}
	}
}
