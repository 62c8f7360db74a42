/*
 * Saves a role's labels and descriptions per language and, when isNewRole is true, first creates
 * the role with an empty set. For each language from ServletFacade, the parameter
 * "roleLabel_<lang>" is stored as property "RoleAdministration.<role>" and
 * "roleDescription_<lang>" as "RoleAdministration.description_<role>". A RoleException on creation
 * forwards to "error" with its localized message and skips the text updates; otherwise the role
 * name goes on to the success page.
 */
package se.c2.web.role.actions;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.AirportContext;
import se.c2.business.entity.property.Property;
import se.c2.business.util.RequestParametersConvertor;
import se.c2.business.util.ServletFacade;
import se.c2.exceptions.user.RoleException;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;

/**
 * Action class to save role details for new created role or to save deployed role.
 */
public class SaveRoleDetails extends EngineAction {

  @Override
  public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
      throws IOException, ServletException {
    Map<String, String> roleDetails = RequestParametersConvertor.loadAllParametersAsStrings(request);
    String roleName = roleDetails.get("roleName");
    // Boolean.valueOf is true only for "true" in any case; a missing or other value means an
    // existing role.
    boolean isNewRole = Boolean.valueOf(request.getParameter("isNewRole"));
    if (isNewRole) {
      try {
        // Creation runs before any text is written, so on failure no label or description is
        // stored.
        AirportContext.context().getRoleManager().saveRoleCollection(new HashSet<>(), roleName);
      } catch (RoleException re) {
        // The exception's code is the key looked up in the Exceptions resources.
        request.setAttribute("errorMsg", RM.getString("Exceptions", re.getCode()));
        return mapping.findForward("error");
      }

    }
    updateRoleLabels(roleDetails, roleName);
    updateRoleDescriptions(roleDetails, roleName);
    request.setAttribute("roleName", roleName);
    return mapping.findForward("success");
  }

  private void updateRoleLabels(Map<String, String> roleDetails, String roleName) {
    List<String> languages = ServletFacade.getLanguages();
    for (String language : languages) {
      String roleLabelByLanguage = roleDetails.get("roleLabel_" + language);
      // Only present parameters are written, so a language without a field keeps whatever label it
      // had.
      if (roleLabelByLanguage != null) {
        AirportContext.context().getPropertyManager().saveOrUpdateProperty(roleLabelByLanguage, "RoleAdministration."
            + roleName, "RoleAdministration", language);
      }
    }
  }

  private void updateRoleDescriptions(Map<String, String> roleDetails, String roleName) {
    List<String> languages = ServletFacade.getLanguages();
    for (String language : languages) {
      // Same rule as labels: a language with no description parameter is skipped.
      String roleDescByLanguage = roleDetails.get("roleDescription_" + language);
      if (roleDescByLanguage != null) {
        Property prop = new Property("RoleAdministration.description_" + roleName);
        prop.setPropValue(roleDescByLanguage);
        prop.setPropFunction("RoleAdministration");
        prop.setPropLanguage(language);
        AirportContext.context().getPropertyManager().saveOrUpdateProperty(roleDescByLanguage,
            "RoleAdministration.description_" + roleName, "RoleAdministration", language);
      }
    }
  }
}
