/*
 * Loads a user for the user edit page, but only if the caller has the right to "editUserList.do";
 * otherwise it forwards to "noAccess". It builds the roles the current session may assign, sorts
 * them by localized name, and stores them and a half-size count in the HTTP session. It also
 * derives a comma-prefixed string of content-provider roles. It then puts the edited user's data
 * into the request and, when the anonymous user table exists, that user's anonymous entries. If
 * building the roles fails, it forwards to "error" before any user data is loaded.
 */
package se.c2.airport.bong.user.actions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.AirportContext;
import se.c2.business.entity.permissions.Action;
import se.c2.business.entity.user.Session;
import se.c2.business.entity.user.UserFacade;
import se.c2.business.entity.user.role.Role;
import se.c2.exceptions.user.FatalRoleException;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;
import se.c2.web.user.util.UserAdminUtilities;
import se.c2.web.util.WebRightsMap;

public class EditUser extends EngineAction {

    @Override
    public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        if (!WebRightsMap.hasRightTo("editUserList.do")) {
            return mapping.findForward("noAccess");
        } else {

            // The user to edit comes from the "login" parameter; it is passed to
            // UserFacade.getUser without a null check.
            String username = request.getParameter("login");

            Session userSession = engine.getSession();

            // Roles are built first, so a role failure stops the request before the user lookup
            // runs.
            if (!setRolesCollection(request, userSession)) {
                return mapping.findForward("error");
            }

            request.setAttribute("userParams", UserAdminUtilities.setUserData(UserFacade.getUser(username)));

            // "anonEnabled" is set only when the table exists; otherwise the attribute is absent
            // rather than false.
            if (AirportContext.context().getAnonymousUserManager().checkTableExist()) {
                request.setAttribute("anonEnabled", true);
                request.setAttribute("anonList", AirportContext.context().getAnonymousUserManager().retrieveUser(username));
            }
            return mapping.findForward("success");
        }
    }

    /**
     * Catches every exception, logs it and returns false, so the caller can forward to "error"
     * instead of failing the request.
     */
    private boolean setRolesCollection(HttpServletRequest req, Session session) {
        try {
            UserFacade uf = new UserFacade();
            List<Role> roles = getRoles(uf, session);
            sortByRoleName(roles);

            req.getSession().setAttribute("roleCol", roles);
            req.setAttribute("contentProviders", getContentProviderRoles(roles));
            // roleSize is size/2 rounded up: 7 roles give 4, 6 give 3 and 0 give 0.
            req.getSession().setAttribute("roleSize", roles.size() % 2 == 0 ? (roles.size() / 2) : (roles.size() / 2) + 1);
            return true;
        } catch (Exception e) {
            logger.error("Could not load the role collection", e);
            return false;
        }
    }

    private List<Role> getRoles(UserFacade uf, Session session) throws FatalRoleException {
        List<Role> roles = new ArrayList<Role>();
        // When a list comes back, each name is resolved to a Role through the role manager, in the
        // order received; sorting happens later.
        List<String> strRoles = uf.getRolesAccess(session);
        logger.debug("NewUser.Action: GetRolesAccess-" + strRoles);
        if (strRoles != null) {
            for (String strRole : strRoles) {
                Role role = AirportContext.context().getRoleManager().getRoleInstance(strRole);
                roles.add(role);
            }
        } else {
            // no restricted role access: use the whole role collection
            roles = AirportContext.context().getRoleManager().getRoleCollection(-4).getRoles();
        }
        return roles;
    }

    /**
     * Builds a string with a comma before each name. For example, roles "A" and "B" that both hold
     * the content-provider action give ",A,B". If none qualify, the result is "".
     */
    private String getContentProviderRoles(List<Role> roles) {
        String childRoles = RM.getString("UserFamilySupport", "childRoles");
        String contentProviders = "";
        Action action = Action.getAction("ENGINE.ROLEDETAILS.CONTENTPROVIDER");
        for (Role role : roles) {
            // childRoles.contains is a substring test on the configured text, so a role is
            // excluded whenever its name appears anywhere inside that string.
            if (role.getActionCollection().contains(action) && (!childRoles.contains(role.getName()))) {
                contentProviders += "," + role.getName();
            }
        }
        return contentProviders;
    }

    /**
     * Sorts the list in place by the localized name from the "RoleAdministration" bundle rather
     * than the raw role name, using String.compareTo, which is case-sensitive.
     */
    private void sortByRoleName(List<Role> roles) {
        Collections.sort(roles, new Comparator<Role>() {

            @Override
            public int compare(Role r1, Role r2) {
                return RM.getString("RoleAdministration", r1.getName())
                        .compareTo(RM.getString("RoleAdministration", r2.getName()));
            }
        });
    }
}
