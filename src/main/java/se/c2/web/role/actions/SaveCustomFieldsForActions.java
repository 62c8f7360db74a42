/*
 * Saves, for a role, which custom fields are active for each asset operation. For every pair of
 * operation and custom field id it reads the request parameter "<operation>_<id>" and treats
 * "checked" in any case as ticked. The ticked ids go to the role manager's createCollection one
 * operation at a time. The first SQLException stops the loop and forwards to "fatalError"; calls
 * already made for earlier operations are not undone here.
 */
package se.c2.web.role.actions;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.entity.user.role.Role;
import se.c2.business.permissions.PermissionsFacade;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;

public class SaveCustomFieldsForActions extends EngineAction {
  private final Logger logger = LoggerFactory.getLogger(SaveCustomFieldsForActions.class);

  @Override
  public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request,
          HttpServletResponse response) throws IOException, ServletException {
    String roleName = request.getParameter("roleName");
    Role role = AirportContext.context().getRoleManager().getRoleInstance(roleName);
    List<String> customFieldAssetOperations = PermissionsFacade
            .getAvailableActions(PermissionsFacade.ASSET);
    List<Integer> allCustomFieldIds = AirportContext.context().getCustomFieldManager()
            .getAllCustomFields(RM.getLanguage()).getCustomFieldIds();
    for (String operation : customFieldAssetOperations) {
      // A fresh list per operation, so an operation with no ticks passes an empty list.
      List<Integer> activeCfForOperation = new ArrayList<Integer>();
      for (Integer customFieldId : allCustomFieldIds) {
        // E.g. operation VIEW and field 12 read parameter "VIEW_12"; a missing parameter is null
        // and counts as unticked.
        boolean tickedCheckbox = "checked".equalsIgnoreCase(
                request.getParameter(operation + "_" + customFieldId));
        if (tickedCheckbox) {
          activeCfForOperation.add(customFieldId);
        }
      }
      try {
        // Called for every operation even with an empty list, so unticking all fields is passed on
        // too.
        AirportContext.context().getRoleManager()
                .createCollection(role, operation, activeCfForOperation, RM.getLanguage());
      } catch (SQLException ex) {
        logger.error("Failed to update role visible fields for role: " + roleName
                + " and operation: "
                + operation, ex);
        return mapping.findForward("fatalError");
      }
    }
    return mapping.findForward("success");
  }
}
