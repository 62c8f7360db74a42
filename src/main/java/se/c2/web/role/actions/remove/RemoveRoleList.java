/*
 * Prepares the page where a role to remove is chosen. It puts the roles from the role manager's
 * collection under adminRolesCol, a two-entry array of style names under color, and two label
 * texts from the RoleAdministration resource bundle on the request, then forwards to success.
 */
package se.c2.web.role.actions.remove;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.entity.user.role.RoleCollection;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;

/**
* Class implementing the Remove Role Page. Which consists from an drop down menu, where the user can select which role to be removed
*/
public class RemoveRoleList extends EngineAction {

    private static final Logger logger = LoggerFactory.getLogger(RemoveRoleList.class.getName());


    @Override
    public ActionForward process(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response)
                          throws ServletException, IOException {
        RoleCollection roles = AirportContext.context().getRoleManager().getRoleCollection(-4);
        request.setAttribute("adminRolesCol", roles.getRoles());

        // Both style names reach the page as one array, so the view decides which element uses
        // which.
        String[] colors = { "subActionBgColor", "actionHeaderBgColor" };
        request.setAttribute("color", colors);

        //Set alias labels from ResourceBundle
        request.setAttribute("roleLabel", RM.getString("RoleAdministration", "roleLabel"));
        // The labels are read from the bundle on each request rather than fixed in the page.
        request.setAttribute("roleDescription", RM.getString("RoleAdministration", "roleDescription")); 

        return mapping.findForward("success");
    }
}
