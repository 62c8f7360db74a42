/*
 * Builds the request data for a page that shows, for one role, which custom fields it holds for
 * each asset operation. The role named by "roleName" is looked up first. The list of asset
 * operations and the full custom-field list in the current language are each fetched once. Then,
 * for each operation, the role's fields for that operation's id are fetched and turned into a
 * field-to-flag map, which is stored under the operation's own name. The request always forwards
 * to "success".
 */
package se.c2.web.role.actions.edit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.customfield.CustomField;
import se.c2.business.customfield.CustomFieldCollection;
import se.c2.business.entity.user.role.Role;
import se.c2.business.permissions.PermissionsFacade;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;

public class EditCustomFieldsForActions extends EngineAction {

  private final Logger logger = LoggerFactory.getLogger( EditCustomFieldsForActions.class.getName() );

  @Override
  public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

    String roleName = request.getParameter("roleName");
    Role role = AirportContext.context().getRoleManager().getRoleInstance(roleName);

    // This list is exposed as "operations" and also supplies the attribute name for each
    // per-operation map.
    List<String> customFieldAssetOperations = PermissionsFacade.getAvailableActions(PermissionsFacade.ASSET);
    List<CustomField> allCustomFields = AirportContext.context().getCustomFieldManager().getAllCustomFields(RM.getLanguage()).getCustomFields();

    request.setAttribute("allCustomFields", allCustomFields);
    request.setAttribute("operations", customFieldAssetOperations);

    for (String operation : customFieldAssetOperations) {
      Integer operationId = PermissionsFacade.mapActionToOperationId(operation);
      CustomFieldCollection roleCustomFieldCollection = AirportContext.context().getCustomFieldManager()
          .getAllCustomFields(role, operationId, RM.getLanguage());

      // A null collection is treated as empty, so every field gets FALSE for that operation
      // instead of the loop failing.
      List<CustomField> cFForRoleAndOperation = (roleCustomFieldCollection != null) ? roleCustomFieldCollection.getCustomFields() : new ArrayList<CustomField>();

      setCFAssetOperationsActiveStatus(request, operation, allCustomFields, cFForRoleAndOperation);
    }

    return mapping.findForward("success");
  }

  /**
   * Builds a map keyed by every field in allCustomFields, using CustomField equality for the
   * membership test. For example, with fields A, B and C and a role that holds only B, the map is
   * {A=false, B=true, C=false}.
   */
  private void setCFAssetOperationsActiveStatus(HttpServletRequest request, String operation, List<CustomField> allCustomFields, List<CustomField> cFForRoleAndOperation) {
    Map<CustomField, Boolean> cfAssetOperationMap = new HashMap<CustomField, Boolean>();
    for (CustomField cf : allCustomFields) {
      if (cFForRoleAndOperation.contains(cf)){
        cfAssetOperationMap.put(cf, Boolean.TRUE);
      } else {
        cfAssetOperationMap.put(cf, Boolean.FALSE);
      }
    }
    // The attribute is named after the operation string, so a reader takes each name from the
    // "operations" attribute to find its map.
    request.setAttribute(operation, cfAssetOperationMap);
  }
}
