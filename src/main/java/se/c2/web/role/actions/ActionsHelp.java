/*
 * Builds a map from action names to their labels in the RoleAdministration resources and keeps it
 * in the HTTP session for a help page. The session key is "actionLabel" plus the request's type
 * parameter, or plain "actionLabel" when type is absent or empty, and "helpActionNames" records
 * which key the page should read. A map is built only once per key and session, and later requests
 * reuse it.
 */
package se.c2.web.role.actions;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.business.entity.permissions.Action;
import se.c2.business.permissions.PermissionsFacade;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;

/**
 * Action class to show help for actions existing in application.
 */
public class ActionsHelp extends EngineAction {

  @Override
  public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {
    Collection<String> actions = null;
    Map<String,String> actionsLabels = null;
    HttpSession httpSession = request.getSession();
    String type = request.getParameter("type");
    // With a type, the listed actions are always the asset and order ones whatever its value; the
    // value only picks the cache key, e.g. type=x uses "actionLabelx".
    if (type != null && !type.isEmpty()) {
      if(httpSession.getAttribute("actionLabel"+type) == null)
      {
        actions = PermissionsFacade.getAvailableActions(PermissionsFacade.ASSET);
        actions.addAll(PermissionsFacade.getAvailableActions(PermissionsFacade.ORDER));
        actionsLabels = getActionLables(actions);
        if(actionsLabels != null)
        {
          httpSession.setAttribute("actionLabel"+type, actionsLabels);
        }
      }   
      httpSession.setAttribute("helpActionNames", "actionLabel"+type);
    } else {
      if(httpSession.getAttribute("actionLabel") == null)
      {
        actions = Action.getAllActionsName();
        actionsLabels = getActionLables(actions);
        if(actionsLabels != null)
        {
          httpSession.setAttribute("actionLabel", actionsLabels);
        }
      }
      httpSession.setAttribute("helpActionNames", "actionLabel");
    }
    // Only a request that builds the map fills actions; when the session already holds the map,
    // "actionsHelp" is set to null.
    request.setAttribute("actionsHelp", actions);
    return mapping.findForward("success");
  }

  /**
   * Each action name maps to its label, with the name itself as the fallback when the resource has
   * no entry; duplicate names end up as one entry.
   */
  private Map<String, String> getActionLables(Collection<String> col) {
    Map<String,String> labels = new HashMap<String,String>();
    for(String key: col)
    {
      labels.put(key, RM.getString("RoleAdministration", key, key));
    }
    return labels;
  }
}
