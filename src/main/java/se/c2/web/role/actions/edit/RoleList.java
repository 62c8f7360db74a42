/*
 * Prepares the role list page. A role type code is chosen from the "roleType" parameter, and the
 * role collection for that code is fetched. The GUEST role is appended to that list, which is
 * stored in the session as "adminRolesCol". Message texts are then placed on the request, and the
 * "actionsChecked" session entry is cleared. Any exception is printed, and the request still
 * forwards to "success".
 */
package se.c2.web.role.actions.edit;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.AirportContext;
import se.c2.business.entity.user.role.RoleCollection;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;

public class RoleList extends EngineAction {
  private static final String TEXT_ROLE = "text";
  private static final String RECIPE_ROLE = "recipe";

  @Override
  public ActionForward process(ActionMapping mapping,
                               ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response) throws ServletException, IOException {
    try {
      HttpSession httpSession = request.getSession();

      String roleTypeString = request.getParameter("roleType");

      // This default applies when "roleType" is missing or matches neither "recipe" nor "text".
      // Both matches ignore case.
      int roleType = -4;
      if (RECIPE_ROLE.equalsIgnoreCase(roleTypeString)) {
        roleType = -3;
      } else if (TEXT_ROLE.equalsIgnoreCase(roleTypeString)) {
        roleType = -2;
      }

      RoleCollection roles = AirportContext.context().getRoleManager().getRoleCollection(roleType);

      // If the collection is null, any "adminRolesCol" left from an earlier request stays in the
      // session unchanged.
      if (roles != null) {
        List roleList = roles.getRoles();
        // GUEST is added after the roles of the chosen type, so it is always the last entry shown.
        roleList.add(AirportContext.context().getRoleManager().getRoleInstance("GUEST"));
        httpSession.setAttribute("adminRolesCol", roleList);
      }

      String editRoleMsg = RM.getString("RoleAdministration", "editRoleMsg");
      String statusText = RM.getString("RoleAdministration", "editLinkStatusText");

      request.setAttribute("linkStatus", statusText);
      request.setAttribute("editRoleMsg", editRoleMsg);
      request.setAttribute("propFile", "RoleAdministration");

      // This runs every time the list is shown, so "actionsChecked" never carries over into the
      // next edit started from this page.
      httpSession.removeAttribute("actionsChecked");
    } catch (Exception e) {
      e.printStackTrace();
    }
    return mapping.findForward("success");
  }
}
