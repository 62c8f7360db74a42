/*
 * Prepares the new-user page, guarded by the newUser.do right. It loads the roles the current
 * session may assign, or the whole collection with id -4 when getRolesAccess returns null. It
 * sorts them by displayed name and stores them with a roleSize count in the HTTP session. It also
 * flags the request when the anonymous-user table exists.
 */
package se.c2.web.user.actions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.entity.user.Session;
import se.c2.business.entity.user.UserFacade;
import se.c2.business.entity.user.role.Role;
import se.c2.exceptions.user.ExpiredSessionException;
import se.c2.exceptions.user.FatalRoleException;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;
import se.c2.web.util.WebRightsMap;

public class NewUser extends EngineAction {

    public static final String GUI_USERADMIN_PROPERTIES_FILE="GUI_UserAdmin";
	private static final Logger LOGGER = LoggerFactory.getLogger(EditUserList.class.getName());
	
	@Override
	public ActionForward process(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
	    HttpSession curSession = request.getSession();
	    
	    if (WebRightsMap.hasRightTo("newUser.do") == false) {
		return mapping.findForward("noAccess");
	    } else {
		try {
		    UserFacade uf = new UserFacade();
		    Session session = engine.getSession();
		    // Starts empty, so a non-null but empty access list yields no roles rather than the
		    // full collection.
		    List<Role> roles = new ArrayList<>();
		    final List<String> strRoles = uf.getRolesAccess(session);
		    LOGGER.debug("NewUser.Action: GetRolesAccess-" + strRoles);
		    if (strRoles != null) {
			for (String roleName : strRoles) {
			    final Role role = AirportContext.context().getRoleManager().getRoleInstance(roleName);
			    roles.add(role);
			}
		    } else {
			roles = AirportContext.context().getRoleManager().getRoleCollection(-4).getRoles();
		    }
		    sortByRoleName(roles);

		    curSession.setAttribute("roleCol", roles);
		    // roleSize is half the role count rounded up: 5 roles give 3, and 4 give 2.
		    final int roleSize = roles.size();
		    if (roleSize % 2 == 0) {
			curSession.setAttribute("roleSize", (roleSize / 2));
		    } else {
			curSession.setAttribute("roleSize", (roleSize / 2 + 1));
		    }
		    
		    // check if anonymous user exist
		    if (AirportContext.context().getAnonymousUserManager().checkTableExist()) {
			request.setAttribute("anonEnabled", true);
		    }
		} catch (ExpiredSessionException | FatalRoleException ese) {
		    LOGGER.error("NewUser.Action: could not prepare the role list", ese);
		    request.setAttribute("errorMsg", RM.getString("Error", "errorMessage"));
		    return mapping.findForward("fatalError");
		}
		return mapping.findForward("success");
	    }		
	}
	
	/**
	 * Orders roles by the text their names map to in the RoleAdministration resources, compared
	 * with case-sensitive String order.
	 */
	private void sortByRoleName(List<Role> roles) {
		Collections.sort(roles, new Comparator<Role>() { 
			@Override
			public int compare(Role role1, Role role2) {
				return RM.getString("RoleAdministration", role1.getName()).compareTo(RM.getString("RoleAdministration", role2.getName()));
			}
		});		
	}
}
