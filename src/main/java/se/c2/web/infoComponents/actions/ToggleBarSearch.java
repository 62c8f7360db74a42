/*
 * Runs the parent search preparation first, then chooses the toggle bar view by the same rules as
 * ToggleBar and forwards to "success". The parameter, then the request attribute, then
 * "showFileExplorer" decide the view, and a GUEST role always gets "showFileBasket".
 */
package se.c2.web.infoComponents.actions;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.web.search.actions.PrepareSearch;

/**
 * Set the actionName depending on the role.
 */
public class ToggleBarSearch extends PrepareSearch {

    @Override
    public ActionForward process(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response)
            throws ServletException, IOException {

        // The forward returned by the parent is discarded; only what it leaves on the request
        // carries over.
        super.process(mapping, form, request, response);

        String actionName = request.getParameter("tempParam");
        final String role = engine.getRole();

        if (actionName == null) {
            actionName = (String) request.getAttribute("toggleAction");
        }
        // Comes after both lookups so a guest is sent to the file basket whatever was asked for.
        if (role.equals("GUEST")) {
            actionName = "showFileBasket";
        }
        if (actionName == null) {
            actionName = "showFileExplorer";
        }

        request.setAttribute("actionName", actionName);
        request.setAttribute("role", role);

        return mapping.findForward("success");
    }
}
