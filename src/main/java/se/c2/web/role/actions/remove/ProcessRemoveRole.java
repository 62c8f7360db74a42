/*
 * Deletes the role named by the roleName request parameter and handles the users who still hold it
 * according to the action parameter. process picks the path: with no users it removes the role
 * directly; otherwise it reads a login-to-new-role map from the request and either reassigns those
 * users or deletes them. Each path ends in removeRole, which saves the engine role collection,
 * deletes the role and then strips its name from the family and access properties through
 * checkAndDeleteRole. A RoleException from any step becomes the error forward carrying its
 * message.
 */
package se.c2.web.role.actions.remove;

import com.google.common.base.Strings;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.entity.user.User;
import se.c2.business.entity.user.UserFacade;
import se.c2.business.entity.user.role.Role;
import se.c2.business.entity.user.role.RoleCollection;
import se.c2.exceptions.user.RoleException;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;

/**
 * The action class for removing existing role(s)
 * Accepts: the roleName to be removed and the action which can be:
 * <p>
 * 1. removeRoleWithUsers - which removes also the users associated with the role to be deleted.
 * <p>
 * 2. changeUsersRole - which changes the role for the users associated with the role to be deleted.
 * <p>
 * 3. removeRoleWithoutUser - which removes only the role to be removed if no users associated with
 * that role were found in the system. 
 */
public class ProcessRemoveRole extends EngineAction {

    private static final Logger logger = LoggerFactory.getLogger(ProcessRemoveRole.class.getName());


    @Override
    public ActionForward process(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response)
                          throws ServletException, IOException {
        String action = request.getParameter("action");
        String roleName = request.getParameter("roleName");
        // A missing userSize becomes an empty string, so the check below needs no null test.
        final String userSizeStr = Strings.nullToEmpty(request.getParameter("userSize"));
        try {
            // A userSize of "", "0" or a negative number means no users hold the role. Then only
            // removeRoleWithoutUser does anything; any other action reaches the success forward
            // with nothing removed.
            if (userSizeStr.isEmpty() || Integer.parseInt(userSizeStr) <= 0) {
                if (action.equals("removeRoleWithoutUser")) {
                    removeRole(roleName);
                }
            } else {
                // The map is built before the switch, so a missing users list, or one naming the
                // current engine user, throws before any user or role is changed.
                Map<String, String> roleByUser = getRoleByUserMap(request);
                switch (action) {
                    case "changeUsersRole":
                        changeUsersRoleAndRemoveRole(roleByUser, roleName);
                        break;
                    case "removeRoleWithUsers":
                        // Only the logins are used on this path; the new roles chosen per user are
                        // ignored.
                        removeRoleWithUser(roleByUser.keySet(), roleName);
                        break;
                }
            }
        } catch (RoleException re) {
            request.setAttribute("errorMsg", re.getMessage());
            return mapping.findForward("error");
        }
        // Reached on every path that did not throw, including those that removed nothing.
        request.setAttribute("message", RM.getString("GUI_Role", "removeRoleConfirmPageMsg"));
        return mapping.findForward("success");
    }


    /**
     * Order matters: the role leaves the engine role collection and that collection is saved
     * first. If saving fails with SQLException, a RoleException is thrown and the role, its family
     * properties and its access properties are left untouched.
     */
    private void removeRole(String roleName) {
        RoleCollection roleCollection = RoleCollection.getEngineRoles();       
        Role role = AirportContext.context().getRoleManager().getRoleInstance(roleName);
        roleCollection.remove(role);
      
        try {
            AirportContext.context().getBroker().updateObject(roleCollection, null);
        } catch (SQLException ex) {
            logger.error("Failed to delete role from ENGINE_ROLES collection.");
            throw new RoleException(RM.getString("RoleAdministration", "errorRemoveRole"), ex);
        }
        AirportContext.context().getRoleManager().deleteRole(roleName);
        // Removes roleName from the comma-separated parentRoles and childRoles values, both with
        // the "system" argument.
        AirportContext.context().getPropertyManager().deleteAndUpdateCSVRole(roleName,"UserFamilySupport.parentRoles", "system");
        AirportContext.context().getPropertyManager().deleteAndUpdateCSVRole(roleName,"UserFamilySupport.childRoles", "system");
       
        checkAndDeleteRole(roleName);
    }

    /**
     * For each listed login, deletes the user and its session, then the extended data, then the
     * folders, and removes the role last. Extended data is deleted only when the Settings
     * ContentProvider resource equals "true" ignoring case, so "TRUE" counts and "yes" does not.
     */
    private void removeRoleWithUser(Set<String> users, String roleName) {
        UserFacade userFacade = new UserFacade();
        List<String> loginList = new ArrayList<>();
        loginList.addAll(users);
        String hasContentProviders = RM.getString("Settings", "ContentProvider");
        userFacade.deleteUsersAndSession(loginList);

        if (hasContentProviders.equalsIgnoreCase("true")) {
            userFacade.deleteUserExtendedData(loginList);
        }
        userFacade.deleteUsersFolder(loginList);
        removeRole(roleName);
    }

    /**
     * Each listed user ends with exactly one role, the one sent in its newRole_<login> parameter,
     * and any other roles it held are cleared as well. The users are saved before the role is
     * removed.
     */
    private void changeUsersRoleAndRemoveRole(Map<String, String> roleByUserMap, String roleName) {
        for (String login : roleByUserMap.keySet()) {
            String newRoleSelected = roleByUserMap.get(login);
            User user = AirportContext.context().getUserManager().getUser(login);
            RoleCollection roles = user.getRoles();
            roles.clear();
            roles.add(AirportContext.context().getRoleManager().getRoleInstance(newRoleSelected));
            user.setRoles(roles);
            UserFacade.updateUser(user);
        }
        removeRole(roleName);
    }

    /**
     * Deletes the four properties keyed by the role's name, then removes that name from the
     * roleAccess_ list of every role still in the engine collection. For a role Agent, this
     * deletes RoleAdministration.roleAccess_Agent and strips Agent from a list such as
     * RoleAdministration.roleAccess_Admin.
     */
    public void checkAndDeleteRole(String roleToDelete) {
        AirportContext.context().getPropertyManager().getAndDeletePropertyByPropKey("RoleAdministration.roleAccess_" + roleToDelete);
        AirportContext.context().getPropertyManager().getAndDeletePropertyByPropKey("UserFamilySupport.parentRoles_" + roleToDelete);
        AirportContext.context().getPropertyManager().getAndDeletePropertyByPropKey("RoleAdministration." + roleToDelete);
        AirportContext.context().getPropertyManager().getAndDeletePropertyByPropKey("RoleAdministration.description_" + roleToDelete);
 
        List<Role> roles =  RoleCollection.getEngineRoles().getRoles();
        for(Role role : roles ){
            AirportContext.context().getPropertyManager().deleteAndUpdateCSVRole(roleToDelete,"RoleAdministration.roleAccess_" + role.getName(), "system");
        }
    }

    private Map<String, String> getRoleByUserMap(final HttpServletRequest request)
                                          throws RoleException {
        Map<String, String> roleByUser = new HashMap<>();
        String[] users = request.getParameterValues("users");
        // If no users are selected, the removal is aborted with the generic remove error.
        if (users == null) {
            throw new RoleException(RM.getString("RoleAdministration", "errorRemoveRole"), null);
        }
        for (String user : users) {
            // If any listed login equals engine.getUserName(), the whole request fails before the
            // map is returned.
            if (engine.getUserName().equals(user)) {
                throw new RoleException(RM.getString("RoleAdministration", "errorRemoveRole"),
                                        null);
            }
            // A login listed twice maps to the same newRole_ parameter, so the HashMap simply
            // keeps one entry for it.
            roleByUser.put(user, request.getParameter("newRole_" + user));
        }
        return roleByUser;
    }
}
