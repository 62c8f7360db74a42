package se.c2.web.role.actions.contentProvider;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;

/**
 * This class helps in saving the user role selection for content provider.
 * 
 *
 */
public class ProcessRoleSelectionContentProvider extends EngineAction {

    // Initializing the Logger.
    private static final Logger logger = LoggerFactory.getLogger(ProcessRoleSelectionContentProvider.class.getName());

    @Override
    public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {
        // Getting the current session
        engine.getSession();
        // Getting the values of user selected checkboxes
        String[] contentProviderChildRoles = request.getParameterValues("role");
        // Getting the selected roles and assinging a comma in between them.
        String selectedRoles = "";
        // A single checked box is stored as is. Several are joined with commas, so {"r1","r2"} is
        // saved as "r1,r2". With no box checked the array is null and StringUtils.join returns
        // null.
        if (contentProviderChildRoles != null && contentProviderChildRoles.length == 1) {
            selectedRoles = contentProviderChildRoles[0];
        } else {
            selectedRoles = StringUtils.join(contentProviderChildRoles, ",");
        }
        // Saving the selected child roles.
        AirportContext.context().getPropertyManager()
                .saveOrUpdateProperty(selectedRoles, "UserFamilySupport.childRoles", "UserFamilySupport", "system");

        // The confirmation text comes from the GUI_Role bundle under
        // contentProviderConfirmPageMsg.
        request.setAttribute("message", RM.getString("GUI_Role", "contentProviderConfirmPageMsg"));
        // Forward control to this Action Forward.
        return mapping.findForward("success");
    }
}
