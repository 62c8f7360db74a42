/*
 * Handles tabbed editing of a role's permitted actions. Each request first saves the checkboxes
 * posted for the tab being left, which is named by "tab". It then either ends on "successDone"
 * when the target is "save", or loads the target tab, which defaults to "basic". A tab's actions
 * come from a comma-separated list in the "RoleAdministration" resource, keyed by the tab name.
 * Each parent action on that list expands to its sub-actions, or to itself if it has none. Saving
 * merges only that tab's checked and unchecked actions into the role's current set, so actions
 * shown on other tabs stay as they were.
 */
package se.c2.web.role.actions.edit;

import com.google.common.base.Strings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.AirportContext;
import se.c2.business.entity.permissions.Action;
import se.c2.business.entity.user.role.Role;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;

public class EditRoleActions extends EngineAction {

  /**
   * Tab names double as resource keys whose value lists that tab's parent actions.
   */
  public static final String BASIC = "basic";
  public static final String ADMIN = "administration";
  public static final String OTHER = "other";

  /**
   * A target tab with this value ends editing once the current tab is saved, and loads nothing.
   */
  public static final String SAVE = "save";

  @Override
  public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {

    String roleName = request.getParameter("roleName");
    // An empty tab means nothing was posted to save, as on the first visit.
    String currentRoleActionTab = Strings.nullToEmpty(request.getParameter("tab"));
    String targetRoleActionTab = Strings.isNullOrEmpty(request.getParameter("targetTab")) ? BASIC : request.getParameter("targetTab");

    request.setAttribute("tab", targetRoleActionTab);

    // Saving runs before loading, so returning to the same tab shows the state just written,
    // because loading re-reads the role's actions.
    if (!currentRoleActionTab.isEmpty()) {
      saveCurrentTabActionSettings(roleName, currentRoleActionTab, request);
    }

    if (targetRoleActionTab.equalsIgnoreCase(SAVE)) {
      return mapping.findForward("successDone");
    }

    loadTargetTabActionSettings(roleName, targetRoleActionTab, request);

    return mapping.findForward("success");
  }

  /**
   * Splits on commas without trimming, so a value of "a, b" yields "a" and " b". A null or empty
   * category returns null.
   */
  private List<String> getActionGroupsForCategory(String category) {
    List<String> actions = null;
    if (category != null && !category.isEmpty()) {
      actions = new ArrayList<String>(Arrays.asList(RM.getString("RoleAdministration", category).split(",")));
    }
    return actions;
  }

  /**
   * Maps each parent name to its sub-actions, or to a one-element set holding the parent itself.
   * If one parent throws, its trace is printed and only that parent is left out. A null or empty
   * list returns null.
   */
  private Map<String, Set<Action>> getChildActionsForActions(List<String> actions) {
    Map<String, Set<Action>> hash = null;
    if (actions != null && !actions.isEmpty()) {
      hash = new HashMap<String, Set<Action>>();
      for (String parentAction : actions) {
        try {
          Set<Action> subActions = Action.getSubActions(parentAction);
          if (subActions != null && !subActions.isEmpty()) {
            hash.put(parentAction, subActions);
          } else {
            // add this action directly to the tab
            subActions = new HashSet<Action>();
            subActions.add(Action.getAction(parentAction));
            hash.put(parentAction, subActions);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return hash;
  }

  /**
   * Flat counterpart used on save. Two parents that share a sub-action put it in the list twice,
   * and the later map collapses the duplicate.
   */
  private List<Action> getChildActionsForActionsList(List<String> actions) {
    List<Action> allActionsForTab = new ArrayList<Action>();
    // A parent without sub-actions is read back as its own entry, as it is shown on load.
    for (String action : actions) {
      Set<Action> subActions = Action.getSubActions(action);
      allActionsForTab.addAll(subActions.isEmpty() ? Collections.singleton(Action.getAction(action)) : subActions);
    }
    return allActionsForTab;
  }

  private Set<Action> getRoleActions(String roleName) {
    Role role = AirportContext.context().getRoleManager().getRoleInstance(roleName);
    return role.getActionCollection();
  }

  private void updateRoleActions(String roleName, Set<Action> actions) {
    Role role = AirportContext.context().getRoleManager().getRoleInstance(roleName);
    AirportContext.context().getRoleManager().updateRole(role, actions);
  }

  /**
   * Within each group, an action is TRUE exactly when the role's set contains it, judged by Action
   * equality.
   */
  private Map<String, Map<Action, Boolean>> getSelectedActionsForRole(Map<String, Set<Action>> childActionsForActions, Set<Action> roleActions) {

    Map<String, Map<Action, Boolean>> actionSettingsByRoleByCategory = new HashMap<String, Map<Action, Boolean>>();

    for (String childActionGroup : childActionsForActions.keySet()) {
      Map<Action, Boolean> actionSettingsMap = new HashMap<Action, Boolean>();

      for (Action subAction : childActionsForActions.get(childActionGroup)) {

        if (roleActions.contains(subAction)) {
          actionSettingsMap.put(subAction, Boolean.TRUE);
        } else {
          actionSettingsMap.put(subAction, Boolean.FALSE);
        }
      }
      actionSettingsByRoleByCategory.put(childActionGroup, actionSettingsMap);
    }

    return actionSettingsByRoleByCategory;
  }

  /**
   * Outer keys are the groups' localized labels rather than their names, so two groups with the
   * same label merge into one entry. Inner values are each action's label, looked up by its action
   * name.
   */
  private Map<String, Map<Action, String>> getTabActionLabels(Map<String, Map<Action, Boolean>> roleActionSettings) {
    Map<String, Map<Action, String>> roleActionLabelsMap = new HashMap<String, Map<Action, String>>();

    for (String roleActionSettingGroup : roleActionSettings.keySet()) {
      String roleActionSettingsGroupLabel = RM.getString("RoleAdministration", roleActionSettingGroup);
      Map<Action, String> actionByActionLabel = new HashMap<Action, String>();

      for (Map.Entry<Action, Boolean> actionSettingsEntry : roleActionSettings.get(roleActionSettingGroup).entrySet()) {
        Action action = actionSettingsEntry.getKey();
        actionByActionLabel.put(action, RM.getString("RoleAdministration", action.getActionName()));
      }
      roleActionLabelsMap.put(roleActionSettingsGroupLabel, actionByActionLabel);
    }

    return roleActionLabelsMap;
  }

  /**
   * The request parameter is named after the action. Any value other than "checked" (in any case),
   * including a missing parameter as for an unticked checkbox, counts as FALSE.
   */
  private Map<Action, Boolean> getRoleActionSettingsForTab(HttpServletRequest request, List<Action> childActionsForActions) {

    Map<Action, Boolean> roleActionSettingsForTab = new HashMap<Action, Boolean>();

    for (Action action : childActionsForActions) {
      String actionActivated = request.getParameter(action.getActionName());

      if ("checked".equalsIgnoreCase(actionActivated)) {
        roleActionSettingsForTab.put(action, Boolean.TRUE);
      } else {
        roleActionSettingsForTab.put(action, Boolean.FALSE);
      }
    }

    return roleActionSettingsForTab;
  }

  /**
   * Starts from a copy of the role's current actions, so actions that are not on this tab survive.
   * For example, a role holding {A, B, X} with a tab where A is unchecked and C is checked ends up
   * with {B, X, C}.
   */
  private Set<Action> getNewActionSettingsForRole(String roleName, Map<Action, Boolean> roleActionSettingsForTab) {

    Set<Action> actionsForRole = new HashSet<Action>();
    actionsForRole.addAll(getRoleActions(roleName));

    for (Action tabAction : roleActionSettingsForTab.keySet()) {
      // Unboxing cannot meet null here, because getRoleActionSettingsForTab stores only TRUE or
      // FALSE.
      if (roleActionSettingsForTab.get(tabAction)) {
        actionsForRole.add(tabAction);
      } else {
        actionsForRole.remove(tabAction);
      }
    }

    return actionsForRole;
  }

  /**
   * Resolves the tab's actions, reads the posted checkboxes and merges them into the role's set,
   * then writes the whole set back through the role manager.
   */
  private void saveCurrentTabActionSettings(String roleName, String currentRoleActionTab, HttpServletRequest request) {
    List<String> parentActions = getActionGroupsForCategory(currentRoleActionTab);
    List<Action> childActionsForActions = getChildActionsForActionsList(parentActions);

    Map<Action, Boolean> roleActionSettingsForTab = getRoleActionSettingsForTab(request, childActionsForActions);

    Set<Action> newActionSettingsForRole = getNewActionSettingsForRole(roleName, roleActionSettingsForTab);

    updateRoleActions(roleName, newActionSettingsForRole);
  }

  /**
   * An action that appears in two groups carries the same flag in both, since the flag depends
   * only on role membership, so the putAll overwrite does not matter.
   */
  private Map<Action, Boolean> getPlainActionSettingsMap(Map<String, Map<Action, Boolean>> roleActionSettingsForTab) {
    Map<Action, Boolean> plainActionSettingsMap = new HashMap<Action, Boolean>();

    for (Map<Action, Boolean> innerMap : roleActionSettingsForTab.values()) {
      plainActionSettingsMap.putAll(innerMap);
    }
    return plainActionSettingsMap;
  }

  private void loadTargetTabActionSettings(String roleName, String targetRoleActionTab, HttpServletRequest request) {
    List<String> parentActions = getActionGroupsForCategory(targetRoleActionTab);
    Map<String, Set<Action>> childActionsForActions = getChildActionsForActions(parentActions);

    Set<Action> roleActions = getRoleActions(roleName);

    Map<String, Map<Action, Boolean>> roleActionSettingsForTab = getSelectedActionsForRole(childActionsForActions, roleActions);
    Map<String, Map<Action, String>> roleActionLabelsMap = getTabActionLabels(roleActionSettingsForTab);

    Map<Action, Boolean> roleActionSettingsMap = getPlainActionSettingsMap(roleActionSettingsForTab);

    // The flat map drives the checkbox states, and the label map keeps the grouping used for
    // layout.
    request.setAttribute("roleActionSettings", roleActionSettingsMap);
    request.setAttribute("roleActionLabelsMap", roleActionLabelsMap);
  }
}
