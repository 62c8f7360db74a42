/*
 * Handles a user-search request for the user administration pages. The ActionName parameter is
 * split at its first '@' into a page name and a search value. A criteria map is built from that
 * value and passed to the user manager, which limits matches to the roles the current session may
 * access. The result list, the last search as "criteria-value" and the selected value go into the
 * HTTP session, and the role list is cached there on first use. The forward depends on whether the
 * action or page name mentions the user list or edit pages.
 */
package se.c2.web.user.actions;

import com.google.common.base.Strings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.AirportContext;
import se.c2.business.entity.user.Session;
import se.c2.business.entity.user.UserCollection;
import se.c2.business.entity.user.UserFacade;
import se.c2.business.entity.user.role.Role;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;

public class UsersFilter extends EngineAction {
	
	/**
	 * Filters the Collection by the criteria, the value to be filtered and the type of users.
	 */
	@Override
	public ActionForward process(
			ActionMapping mapping, 
			ActionForm form,
			HttpServletRequest request, 
			HttpServletResponse response)
			throws ServletException, IOException {
		ActionForward forward;
		HttpSession httpSession = request.getSession();
		request.setAttribute("enableSelectCriteria", RM.getString("UserAdmin", "enableSelectCriteria", ""));
		request.setAttribute("enableSelectRole", RM.getString("UserAdmin", "enableSelectRole", ""));
		Map<String, Object> searchCriteria = new HashMap<>();
		Session session = engine.getSession();
		String criteria = request.getParameter("criteria");
		String aName = Strings.nullToEmpty(request.getParameter("ActionName"));
		String toAdmin = request.getParameter("toAdmin");
		// getToAdminValue gets the unsplit ActionName and strips the '@' suffix itself, so the
		// admin mode depends only on the page part.
		toAdmin = getToAdminValue(toAdmin, aName);
		request.setAttribute("toAdmin", toAdmin);
		String parameter = "";
		if (aName != null) {			
			// Only the first '@' splits: "UserList@admin" gives aName "UserList" and parameter
			// "admin". Without '@' the parameter stays empty and aName is kept whole.
			int index = aName.indexOf('@');
			if (index != -1) {
				parameter = aName.substring(index + 1, aName.length());
				aName = aName.substring(0, index);
			}
		}
		// A missing or empty criteria parameter falls back to searching by login.
		if (criteria == null || criteria.isEmpty()) {
			criteria = "login";
		}
		// The roleId criterion is given as a one-element list of role ids; any other criterion
		// maps to the plain string value.
		if (criteria.equals("roleId")) {
			List<String> roles = new ArrayList<String>();
			roles.add(parameter);
			searchCriteria.put(criteria, roles);
		} else {
			searchCriteria.put(criteria, parameter);
		}
		httpSession.setAttribute("roleSelected", parameter);
		UserFacade uf = new UserFacade();
		// Roles the current engine session may access; they are passed to the search so the result
		// is limited by them.
		List<String> roles = uf.getRolesAccess(session);
		
		UserCollection userCol = AirportContext.context().getUserManager().getAllUsers(toAdmin, criteria, searchCriteria, -1, -1, roles);
		if (userCol.isEmpty()) {
			request.setAttribute("errorMsg", RM
					.getString("FormOperations", "emptyCollection"));
		}
		// For example, criteria "login" and value "ann" give "login-ann".
		String lastSearch = criteria + "-" + parameter;
		httpSession.setAttribute("lastSearch", lastSearch);
		httpSession.setAttribute("userCol", userCol);
		// The role collection is loaded only when the HTTP session has none, so later requests
		// reuse the cached list.
		if (httpSession.getAttribute("roleCol") == null) {
			List<Role> roleCollection = AirportContext.context().getRoleManager().getRoleCollection(-4).getRoles();
			httpSession.setAttribute("roleCol", roleCollection);
		}
		
		String pageName = Strings.nullToEmpty(request.getParameter("pageName"));
		
		// aName has already lost its '@' suffix here, and pageName is never null, so these
		// contains checks cannot fail on null.
		if (aName.contains("UserList") || pageName.contains("UserList") || pageName.contains("EditUser")) {
			forward = mapping.findForward("succEditUserList");
		} else {
			forward = mapping.findForward("succRemoveUserList");
		}
		
		return forward;
	}
	
	/**
	 * Calculates the toAdminValue.
	 * @param admin is the value received from User Administration page.
	 * @param aName is the value received from NewUser, UserList or UserRemove.
	 * @return the value to be used in search users.
	 */
	public String getToAdminValue(final String admin, String aName) {
		
		String pageName = "";
		
		// A null name becomes empty before the mode lookup; "EditUser@x" yields the page name
		// "EditUser".
		if (aName != null) {
			int index = aName.indexOf('@');
			if (index != -1) {
				aName = aName.substring(0, index);
			}
		} else {
			aName = "";
		}
		pageName = aName;
		
		return UserFacade.getAdministrationMode(admin, pageName);
	}
}
