/*
 * Prepares the role edit page. For each configured language, it reads the role's label and
 * description from the "RoleAdministration" resources. The results go on the request as maps keyed
 * by language, next to the language list itself, and the request then forwards to "success".
 */
package se.c2.web.role.actions.edit;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.business.util.ServletFacade;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;

public class EditRole extends EngineAction {
  @Override
  public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    String roleName = request.getParameter("roleName");

    List<String> languages = ServletFacade.getLanguages();
    request.setAttribute("languages", languages);

    // Each map holds one entry per language, so a duplicate language in the list collapses to a
    // single key.
    request.setAttribute("roleLabelsByLanguage", getRoleLabelsByLanguage(roleName, languages));
    request.setAttribute("roleDescriptionsByLanguage", getRoleDescriptionsByLanguage(roleName, languages));

    return mapping.findForward("success");
  }

  private Map<String, String> getRoleDescriptionsByLanguage(String roleName, List<String> languages) {
    Map<String, String> roleDescriptionByLanguage = new HashMap<String, String>();
    for (String language : languages) {
      // The description key is the role name with a "description_" prefix, so role "ADMIN" is read
      // from "description_ADMIN".
      roleDescriptionByLanguage.put(language, RM.getString("RoleAdministration", "description_" + roleName, "", language));
    }
    return roleDescriptionByLanguage;
  }

  private Map<String, String> getRoleLabelsByLanguage(String roleName, List<String> languages) {
    Map<String, String> roleLabelsByLanguage = new HashMap<String, String>();
    for (String language : languages) {
      // The label key is the bare role name, unlike the prefixed description key.
      roleLabelsByLanguage.put(language, RM.getString("RoleAdministration", roleName, "", language));
    }
    return roleLabelsByLanguage;
  }

}
