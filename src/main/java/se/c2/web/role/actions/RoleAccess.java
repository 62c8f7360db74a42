/*
 * Shows which roles a given role may access: it reads the comma-separated list stored in the
 * RoleAdministration property "roleAccess_" plus the roleName parameter, in the "system" language,
 * and marks each role of collection -4 as "checked" or "" in a map for the page.
 */
package se.c2.web.role.actions;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.AirportContext;
import se.c2.business.entity.user.role.Role;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;

/**
 * Action class to show screen to configure access fo existing roles by defined
 * role.
 */
public class RoleAccess extends EngineAction {

  @Override
  public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    String roleName = request.getParameter("roleName");
    List<Role> roles = AirportContext.context().getRoleManager().getRoleCollection(-4).getRoles();
    List<String> roleNames = Lists.transform(roles, Role.roleToRoleName());
    // A missing value becomes an empty string, whose split gives a single empty entry, so no role
    // is checked.
    String childRolesStr = Strings.nullToEmpty(RM.getString("RoleAdministration", "roleAccess_" + roleName, "", "system"));
    // Names are matched exactly, so a space after a comma stops a match; e.g. "A, B" checks A but
    // not B.
    List<String> childRoles = Arrays.asList(childRolesStr.split(","));
    Map<String, String> childRolesMap = new HashMap<String, String>();
    // Every role in the collection gets an entry, so the page gets one value per role.
    for (String role : roleNames) {
      if (childRoles.contains(role)) {
        childRolesMap.put(role, "checked");
      } else {
        childRolesMap.put(role, "");
      }
    }
    request.setAttribute("childRolesMap", childRolesMap);
    return mapping.findForward("success");
  }
}
