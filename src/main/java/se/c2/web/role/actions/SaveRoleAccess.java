/*
 * Stores which roles a given role may access, as the value the access screen reads. After checking
 * the ENGINE.ROLE.ACCESSPERMISSIONS right, it collects every role of collection -4 whose request
 * parameter, named after the role, is "checked", and saves them as a comma-separated value in the
 * "system" language property "RoleAdministration.roleAccess_<role>".
 */
package se.c2.web.role.actions;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.AirportContext;
import se.c2.business.entity.user.role.Role;
import se.c2.web.actions.EngineAction;

/**
 * Action class to save a new role access by defined role.
 */
public class SaveRoleAccess extends EngineAction {

  @Override
  public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
      throws IOException, ServletException {
    // Without the right nothing is read or saved.
    if (!engine.hasRightTo("ENGINE.ROLE.ACCESSPERMISSIONS")) {
      return mapping.findForward("noAccess");
    }
    String roleWithAccess = request.getParameter("roleName");
    List<String> accessibleRoles = getNewAccessibleRoles(request);
    saveNewAccessibleRoles(roleWithAccess, accessibleRoles);
    return mapping.findForward("success");
  }

  /**
   * Only names of existing roles are looked up, so parameters for unknown roles are ignored.
   */
  private List<String> getNewAccessibleRoles(HttpServletRequest request) {
    List<String> accessibleRoles = new ArrayList<String>();
    List<Role> roles = AirportContext.context().getRoleManager().getRoleCollection(-4).getRoles();
    List<String> roleNames = Lists.transform(roles, Role.roleToRoleName());
    for (String roleName : roleNames) {
      if ("checked".equalsIgnoreCase(request.getParameter(roleName))) {
        accessibleRoles.add(roleName);
      }
    }
    return accessibleRoles;
  }

  private void saveNewAccessibleRoles(String roleWithAccess, List<String> accessibleRoles) {
    // Joined with "," and no spaces, e.g. [A, B] becomes "A,B"; an empty list gives an empty
    // string, which the access screen reads as no checked role.
    String accessibleRolesAsString = StringUtils.join(accessibleRoles, ",");
    AirportContext.context().getPropertyManager().saveOrUpdateProperty(accessibleRolesAsString,
        "RoleAdministration.roleAccess_" + roleWithAccess,
        "RoleAdministration", "system");
  }
}
