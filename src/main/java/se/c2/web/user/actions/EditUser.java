/*
 * Prepares the edit page for one user, chosen by the login parameter, after checking the right to
 * the user list page. It fills the session with the roles the current session may assign, sorted
 * by their displayed names, together with a roleSize count. It then puts the user's data into the
 * request for the success view. A role lookup failure is reported through the errorMsg request
 * attribute, which process checks before going on.
 */
package se.c2.web.user.actions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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
import se.c2.business.entity.user.Session;
import se.c2.business.entity.user.User;
import se.c2.business.entity.user.UserFacade;
import se.c2.business.entity.user.role.Role;
import se.c2.exceptions.user.ExpiredSessionException;
import se.c2.exceptions.user.FatalRoleException;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;
import se.c2.web.user.util.UserAdminUtilities;
import se.c2.web.util.WebRightsMap;

public class EditUser extends EngineAction {

	private static final Logger LOGGER = LoggerFactory.getLogger(EditUser.class.getName());
	
	@Override
	public ActionForward process(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		if (WebRightsMap.hasRightTo("editUserList.do") == false) {
			return mapping.findForward("noAccess");
		} else {    			
			try {
		    	String login = request.getParameter("login");
		    	User user = UserFacade.getUser(login);
		    	Session session = engine.getSession();
		    	setRolesCollection(request, session);
		    	// Any errorMsg already on the request stops the page here, including the one
		    	// setRolesCollection sets on a FatalRoleException.
		    	if (request.getAttribute("errorMsg") != null) {
		    		return mapping.findForward("fatalError");
		    	}
		    	Map userParams = UserAdminUtilities.setUserData(user);
				request.setAttribute("userParams", userParams);
				return mapping.findForward("success");
				
    		} catch (ExpiredSessionException ese) {
    			ese.printStackTrace();
    			// An expired session leads to fatalError here. A FatalRoleException inside
    			// setRolesCollection removes roleCol and roleSize from the session and also
    			// leads to fatalError.
    			String errorMsg = RM.getString("Error", "errorMessage");
    			request.setAttribute("errorMsg", errorMsg);
    			return mapping.findForward("fatalError");
    		} 
		}
	}
	
	private void setRolesCollection(HttpServletRequest req, Session session){
		
		try {
			UserFacade uf = new UserFacade();
			final List<String> strRoles =  uf.getRolesAccess(session);	
			LOGGER.info("NewUser.Action: GetRolesAccess-" + strRoles);
			List<Role> roles = getEditableRoles(strRoles);
			sortByRoleName(roles);
			req.getSession().setAttribute("roleCol", roles);	
			setRoleSize(roles, req);
		} catch (FatalRoleException e) {
			e.printStackTrace();
			req.getSession().removeAttribute("roleCol");
			req.getSession().removeAttribute("roleSize");
			req.setAttribute("errorMsg", RM.getString("Error", "errorMessage"));
		}
	}
	
	private void setRoleSize(List<Role> roles, HttpServletRequest req){
		// This is half the number of roles, rounded up: 6 roles give 3, 7 give 4, and 0 give 0.
		final int roleSize = roles.size();
		if(roleSize % 2 == 0){
			req.getSession().setAttribute("roleSize", roleSize / 2);
		}else{
			req.getSession().setAttribute("roleSize", (roleSize / 2) + 1);
		}	
	}
	
	/**
	 * Each name the session may access is resolved to a Role, and an empty list gives no roles. A
	 * null list from getRolesAccess falls back to the whole collection with id -4.
	 */
	private List<Role> getEditableRoles(List<String> strRoles) throws FatalRoleException {
		List<Role> roles = new ArrayList<Role>();
		if (strRoles != null) {
			for (final String roleName : strRoles) {
				final Role role = AirportContext.context().getRoleManager().getRoleInstance(roleName);
				roles.add(role);
			}
		} else {
			roles = AirportContext.context().getRoleManager().getRoleCollection(-4).getRoles();
		}
		return roles;
	}
	
	/**
	 * Sorts by the text each role name maps to in the RoleAdministration resources, not by the raw
	 * name, using case-sensitive String order.
	 */
	private void sortByRoleName(List<Role> roles) {
		Collections.sort(roles, new Comparator<Role>() { 
			@Override
			public int compare(Role r1, Role r2) {
				return RM.getString("RoleAdministration", r1.getName()).compareTo(RM.getString("RoleAdministration", r2.getName()));
			}
		});		
	}

}
