/*
 * Prepares the role administration home screen: it picks an explanation text for the current role
 * and removes a fixed set of role-editing session attributes, so state from an earlier visit is
 * not carried into the next screens.
 */
package se.c2.web.role.actions;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.AirportContext;
import se.c2.business.entity.user.role.Role;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;

/**
 * Action class representing working around home screen / role explanation.
 */
public class RoleHome extends EngineAction {
  public static final String ROLE_ADMINISTRATION_PROPERTIES_FILE = "RoleAdministration";
  public static final String GUI_ROLEADMIN_PROPERTIES_FILE = "GUI_Role";

  @Override
  public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    Role role = AirportContext.context().getRoleManager().getRoleInstance(engine.getRole());
    // The default text is "roleHomeExp.DEFAULT"; it is replaced by "roleHomeExp.<role name>" only
    // when that lookup gives a non-empty string, e.g. a role X with no entry keeps the default.
    String homeMsg = RM.getString(ROLE_ADMINISTRATION_PROPERTIES_FILE, "roleHomeExp.DEFAULT");
    if (role != null) {
      String msg = RM.getString(ROLE_ADMINISTRATION_PROPERTIES_FILE, "roleHomeExp." + role.getName());
      if (msg != null && !msg.isEmpty()) {
        homeMsg = msg;
      }
    }

    // removeAttribute on an absent key does nothing, so each key is removed on every visit without
    // checking.
    HttpSession httpSession = request.getSession();
    httpSession.removeAttribute("newRoleStep1");
    httpSession.removeAttribute("actionsChecked");
    httpSession.removeAttribute("cf4ActionsChecked");
    httpSession.removeAttribute("editRoleStep1");
    httpSession.removeAttribute("editActionsChecked");
    httpSession.removeAttribute("editCF4ActionsChecked");
    httpSession.removeAttribute("adminRolesCol");
    httpSession.removeAttribute("customFields");
    httpSession.removeAttribute("roleAccess");
    request.setAttribute("homeMsg", homeMsg);
    return mapping.findForward("success");
  }
}
