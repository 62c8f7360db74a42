/*
 * Chooses the toolbar action name and hands it, with the user's role, to the success view as
 * request attributes.
 */
package se.c2.web.infoComponents.actions;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.web.results.actions.SelectionExpanded;

public class ToggleBarSelection extends SelectionExpanded {

	@Override
	public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		// The forward returned by the parent is ignored; this action always answers with its own
		// success forward.
		super.process(mapping, form, request, response);
		String actionName = request.getParameter("tempParam");
		String role = engine.getRole();

		if (actionName == null) {
			actionName = (String) request.getAttribute("toggleAction");

		}

		// The role must not be null, since equals is called on it; a guest gets showFileBasket
		// whatever tempParam or toggleAction asked for.
		if (role.equals("GUEST")) {

			actionName = "showFileBasket";

		}

		if (actionName == null) {
			actionName = "showFileExplorer";

		}

		request.setAttribute("actionName", actionName);
		request.setAttribute("role", role);

		return (mapping.findForward("success"));
	}


}
