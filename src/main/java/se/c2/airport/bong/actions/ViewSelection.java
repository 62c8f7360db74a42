/*
 * Shows the engine's active selection as a navigable results list. It builds a navigation context
 * sized to the selection, stores it in the session, and lets the NavigableAction base handle the
 * paging request.
 */
package se.c2.airport.bong.actions;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.business.selection.Selection;
import se.c2.web.actions.NavigableAction;
import se.c2.web.preview.actions.NavigationContext;
import se.c2.web.results.util.NavigationData;

public class ViewSelection extends NavigableAction {

	@Override
	public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		Selection selection = engine.getActiveSelection();
		// The page count comes from the selection's size, so the context must be created before it
		// is written to the session.
		NavigationContext navigationContext = createNavigation("Results", selection,
		new NavigationData(selection.getSize()));
		navigationContext.setSessionAttributes(request);
		handleNavigation(request);
		return mapping.findForward("success");
	}
}
