/*
 * Builds the list of users to edit, guarded by the editUserList.do right. It works out the
 * administration mode from the toAdmin and ActionName parameters. It then either reuses the user
 * collection already in the HTTP session or rebuilds it, together with the list fields, colors and
 * search fields, from the criteria, the last search and the roles the session may access. The
 * results reach the view through session and request attributes.
 */
package se.c2.web.user.actions;

import java.io.IOException;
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
import se.c2.business.entity.user.UserCollection;
import se.c2.business.entity.user.UserFacade;
import se.c2.business.entity.user.role.Role;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;
import se.c2.web.user.list.UserList;
import se.c2.web.util.WebRightsMap;

public class EditUserList extends EngineAction {

	private static final Logger LOGGER = LoggerFactory.getLogger(EditUserList.class.getName());
	
	@Override
	public ActionForward process(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
    	HttpSession curSession = request.getSession();
    	if (WebRightsMap.hasRightTo("editUserList.do") == false) {
			return mapping.findForward("noAccess");
		} else {
			request.setAttribute("enableSelectCriteria",RM.getString("UserAdmin", "enableSelectCriteria",""));
			request.setAttribute("enableSelectRole",RM.getString("UserAdmin", "enableSelectRole",""));
			UserFacade uf = new UserFacade();
	    	Session session = engine.getSession();
	    	String lSearch = (String) curSession.getAttribute("lastSearch");
	    	String criteria = request.getParameter("criteria");
	    	String actionName = request.getParameter("ActionName");
	    	String admin = request.getParameter("toAdmin");
			String toAdmin = getToAdminValue(admin, actionName);  
            LOGGER.debug("EditUserList.process: toAdmin " + toAdmin);
            LOGGER.debug("EditUserList.process: criteria " + criteria);
            LOGGER.debug("EditUserList.process: lastSearch " + lSearch);
            LOGGER.debug("EditUserList.process: ActionName " + actionName);
            LOGGER.debug("EditUserList.process: Admin " + admin);
            
            // Everything from the first '?' is cut off, so a mode of users?id=3 becomes users.
            // toAdmin must not be null here.
            int k = toAdmin.indexOf('?');
            if (k != -1) {
                toAdmin = toAdmin.substring(0,k);
            }

	    	request.setAttribute("toAdmin", toAdmin);
	    	// The collection is reused when c is 1 or the action is abortEditUser, and only if
	    	// userCol is already in the session; otherwise it is rebuilt. The null check keeps
	    	// equalsIgnoreCase from running on a missing action.
	    	if ( (((request.getParameter("c") != null) && request.getParameter("c").equalsIgnoreCase("1"))  
						|| (actionName != null) && (actionName.equalsIgnoreCase("abortEditUser")) ) && (curSession.getAttribute("userCol") != null)){
				//existing collection is used
			} else {
				UserList list = new UserList("edit");
		    	boolean fields[] = list.getFields();
		    	
				curSession.setAttribute("userList", fields);
				curSession.setAttribute("colors", UserList.getColors("edit"));
				// A missing or empty criteria parameter falls back to login, and the chosen value
				// is kept in the session.
				if (criteria == null || criteria.isEmpty()) {
                                        criteria = "login"; //default criteria
                                }
				curSession.setAttribute("criteria", criteria);
				curSession.setAttribute("fieldsForSearch", list.getFieldsForSearch());
				curSession.setAttribute("fieldsLabels", list.getSearchFieldsLabel());
				final List<String> roles = uf.getRolesAccess(session);
				
	    		UserCollection userCol = AirportContext.context().getUserManager().getUserCollection(toAdmin, criteria, lSearch, roles);
	    		curSession.setAttribute("userCol", userCol);
	    		
	    		// Runs after userCol is stored and fills roleCol only when no page has set it yet.
	    		setRoleCollection(curSession);
			}
	    	
			return mapping.findForward("success");
		}		
	}

	/**
	 * The action name is cut at the first '@', so edit@2 becomes edit, and a missing action
	 * becomes an empty string before UserFacade.getAdministrationMode picks the mode.
	 */
	public String getToAdminValue(String admin, String actionName) {
		String toAdmin;
		if (actionName != null) {
		    	int k = actionName.indexOf('@');
		    	if (k != -1) {
		    		actionName = actionName.substring(0,k);
		    	}
		    } else {
		    	actionName = "";
		    }  		
		toAdmin = UserFacade.getAdministrationMode(admin,actionName);
		return toAdmin;
	}
	
	protected void setRoleCollection(HttpSession curSession) {
		if (curSession.getAttribute("roleCol") == null) {
			List<Role> roles = AirportContext.context().getRoleManager().getRoleCollection(-4).getRoles();
			curSession.setAttribute("roleCol", roles);
		}
		
	}
}
