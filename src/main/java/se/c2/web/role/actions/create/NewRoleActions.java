package se.c2.web.role.actions.create;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.business.entity.permissions.Action;
import se.c2.business.util.RequestParametersConvertor;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;

/**
 * The category keys name RoleAdministration properties that list comma-separated parent actions.
 * BASIC is the fallback category.
 */
public class NewRoleActions extends EngineAction {
	public static final String BASIC = "basic";
	public static final String ADMIN = "administration";
	public static final String OTHER = "other";

	@Override
	public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// Any exception is printed and the action still forwards to success, so the page may
		// render without some attributes.
		try {
			HttpSession httpSession = request.getSession();

			// Getting the category type of the action the user has clicked
			String defaultActionCat = request.getParameter("ActionName");

			// Condition to check if action category is null
			if (defaultActionCat == null) {

				// Assigning category type from Properties file to defaultActionCat
				defaultActionCat = RM.getString("RoleAdministration", "defaultActionCat", BASIC);
			}

			// Setting defaultActionCat to request attribute defaultActionCat
			request.setAttribute("defaultActionCat", defaultActionCat);

			// Condition to check if session already contains the action category
			if (httpSession.getAttribute("acAndSubAc" + defaultActionCat) == null) {
				// Actions and labels are built once per category and session, then cached under
				// "acAndSubAc" and "actionLabel" plus the category name.
				List<String> parentActions = getActionForCategory(defaultActionCat);
				Map<String, Set<Action>> actionsAndSubActions = getSubActionForActions(parentActions);

				// Condition to check if actionsAndSubActions is not null
				if (actionsAndSubActions != null) {

					httpSession.setAttribute("acAndSubAc" + defaultActionCat, actionsAndSubActions);
					// Labels are computed only when the actions map was stored in this request.
					if (httpSession.getAttribute("actionLabel" + defaultActionCat) == null) {
						Map<String, String> actionsLabels = getActionLables(actionsAndSubActions);
						if (actionsLabels != null) {
							httpSession.setAttribute("actionLabel" + defaultActionCat, actionsLabels);
						}
					}

				}

			}

			// The category is matched case-insensitively. Any value other than basic or
			// administration disables the "other" button.
			setButtonsCategoryStatus(defaultActionCat, request);

			// Runs on every request, after the cached data is in place. Subclasses override it to
			// change how form state is kept.
			setParametersToSession(request);

			request.setAttribute("propFile", "RoleAdministration");

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return mapping.findForward("success");
	}

	/**
	 * Method for getting the actions for a particular action category.
	 * 
	 * @param category
	 *            - key form properties file
	 * @return actions -- List<Strings> containing actions permission for that
	 *         category
	 */
	private List<String> getActionForCategory(String category) {
		List<String> actions = null;

		if (category != null && !category.isEmpty()) {
			// Entries are not trimmed, so a space after a comma becomes part of the action name.
			actions = new ArrayList<String>(Arrays.asList(RM.getString("RoleAdministration", category).split(",")));
		}

		return actions;
	}

	/**
	 * Method for getting the sub actions for a particular parent actions.
	 * 
	 * @param actions
	 *            - names of the parent actions
	 * @return Map<String, Set<Action>> - Map containing actions and sub actions
	 *         for that category
	 */

	private Map<String, Set<Action>> getSubActionForActions(List<String> actions) {
		Map<String, Set<Action>> hash = null;
		// A null or empty list yields null, so nothing is cached for that category.
		if (actions != null && !actions.isEmpty()) {
			hash = new HashMap<String, Set<Action>>();
			for (String parentAction : actions) {

				try {
					Set<Action> subActions = Action.getSubActions(parentAction);
					// A parent action without sub actions maps to a set that holds only itself, so
					// it still gets a checkbox.
					if (subActions != null && !subActions.isEmpty()) {
						hash.put(parentAction, subActions);
					} else {
						subActions = new HashSet<Action>();
						subActions.add(Action.getAction(parentAction));
						hash.put(parentAction, subActions);
					}
				} catch (Exception e) {
					// A failure for one parent action leaves only that action out of the map.
					e.printStackTrace();
				}

			}
		}
		return hash;
	}

	/**
	 * Maps both parent and sub action names to their RoleAdministration labels. A missing label
	 * becomes "".
	 */
	public static Map<String, String> getActionLables(Map<String, Set<Action>> actions) {
		Map<String, String> labels = new HashMap<String, String>();

		for (Map.Entry<String, Set<Action>> entry : actions.entrySet()) {

			labels.put(entry.getKey(), RM.getString("RoleAdministration", entry.getKey(), ""));

			for (Action action : entry.getValue()) {
				labels.put(action.getActionName(), RM.getString("RoleAdministration", action.getActionName(), ""));
			}

		}

		return labels;
	}

	/**
	 * This method helps in setting the status of category
	 * 
	 * @param category
	 * @param request
	 */
	private void setButtonsCategoryStatus(String category, HttpServletRequest request) {
		// These literals must match BASIC and ADMIN.
		if (category.equalsIgnoreCase("basic")) {
			request.setAttribute("basicStatus", "disabled");
			request.setAttribute("adminStatus", "enabled");
			request.setAttribute("otherStatus", "enabled");
		} else if (category.equalsIgnoreCase("administration")) {
			request.setAttribute("basicStatus", "enabled");
			request.setAttribute("adminStatus", "disabled");
			request.setAttribute("otherStatus", "enabled");
		} else {
			request.setAttribute("basicStatus", "enabled");
			request.setAttribute("adminStatus", "enabled");
			request.setAttribute("otherStatus", "disabled");
		}
	}

	/**
	 * This method helps in setting the request parameters to the session.
	 * 
	 * @param request
	 */
	protected void setParametersToSession(HttpServletRequest request) {
		// Replaces any earlier step-one data with all current request parameters as strings.
		Map<String, String> newRoleStep1 = RequestParametersConvertor.loadAllParametersAsStrings(request);
		request.getSession().setAttribute("newRoleStep1", newRoleStep1);
	}
}
