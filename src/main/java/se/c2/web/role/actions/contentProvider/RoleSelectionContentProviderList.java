package se.c2.web.role.actions.contentProvider;

import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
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
import se.c2.business.entity.user.role.Role;
import se.c2.business.entity.user.role.RoleCollection;
import se.c2.exceptions.user.FatalRoleException;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;

/**
 * This class helps in displaying the list of roles and its content provider check box.
 * 
 *
 */
public class RoleSelectionContentProviderList extends EngineAction {

    // Initializing the Logger.
    private static final Logger logger = LoggerFactory.getLogger(RoleSelectionContentProviderList.class.getName());

    /**
     * Lists the roles of type -4 without the configured parent roles and without roles that have
     * empty names. Each role name maps to whether it is already a stored content provider child
     * role.
     */
    @Override
    public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {
        // Getting the current session
        engine.getSession();
        // Role type of the roles to list
        int roleType = -4;
        // Get all the roles from roleManager for a particular roleType and assign those roles
        // to List<Role> item
        RoleCollection roleCollection = AirportContext.context().getRoleManager().getRoleCollection(roleType);
        // filterParentRoles removes entries from this list directly rather than from a copy.
        List<Role> roleList = roleCollection.getRoles();

        // Create a hashmap which will hold the roles and its content provider
        Map<String, Boolean> contentProviderRoleMap;
        // Reading the comma separated parent role from the properties file and assigning
        // it to a String.
        String parentRoles = Strings.nullToEmpty(RM.getString("UserFamilySupport", "parentRoles", "", "system"));
        // Reading the comma separated content provider child role from the properties file and assigning
        // it to a String.
        String childRoles = Strings.nullToEmpty(RM.getString("UserFamilySupport", "childRoles", "", "system"));

        // Removing the parent roles from the roleList
        roleList = filterParentRoles(roleList, parentRoles);
        // Removing the roles with empty string from the roleList
        roleList = filterInvalidRoleNames(roleList);

        // Creating the contentProviderRoleMap
        contentProviderRoleMap = createContentProviderRoleMap(roleList, childRoles);
        // Set role list in request attribute contentProviderRoleMap
        request.setAttribute("contentProviderRoleMap", contentProviderRoleMap);
        // Forward control to this Action Forward.
        return mapping.findForward("success");
    }

    /**
     * This method helps in removing the parent roles from the role list
     * @param roleList - list of roles
     * @param parentRoles - comma separated parent roles
     * @return roleList - returns the role list without the parent roles
     */
    private List<Role> filterParentRoles(List<Role> roleList, String parentRoles) {
        // Condition to check whether roleList is non-null and non-empty and parent roles are given
        if(roleList!=null && !roleList.isEmpty() && !parentRoles.isEmpty()) {
            // Splitting the comma separated roles string into an array
            String[] parentRolesArray = parentRoles.split(",");
            // For loop to go through each parent role
            for( String parentRole : parentRolesArray ) {
                // An unknown parent role name is only logged, and the remaining names are still
                // processed. Names are not trimmed after splitting, so "a, b" looks up " b".
                try {
                    // Getting the role instance of each parent role.
                    Role role = AirportContext.context().getRoleManager().getRoleInstance(parentRole);
                    // Removing the parent role from the roleList.
                    roleList.remove(role);
                } catch(FatalRoleException e) {
                    logger.warn("Role does not exist: "+parentRole);
                }
            }
        }
        // Returning the roleList
        return roleList;
    }

    /**
     * This method helps in creating the contentProviderRoleMap
     * @param roleList - list of roles
     * @param childRoles - comma separated child roles for content provider
     * @return contentProviderRoleMap - returning the contentProviderRoleMap
     */
    private Map<String, Boolean> createContentProviderRoleMap( List<Role> roleList, String childRoles) {
        // Keys are role names, so roles sharing a name collapse into one entry. HashMap keeps no
        // display order.
        Map<String, Boolean> contentProviderRoleMap = new HashMap<String, Boolean>();
        // Initiating an empty list of child roles
        List<String> childRoleList = new ArrayList<String>();
        // Condition to check whether childRoles is not empty
        if (!childRoles.isEmpty()) {
            // Splittting the comma separated roles
            String[] childRolesArray = childRoles.split(",");
            // Only exact, untrimmed matches count. With childRoles "r1, r2" the entry is " r2", so
            // a role named "r2" maps to false.
            childRoleList = Arrays.asList(childRolesArray);
        }

        // For loop to go through each Role in the roleList
        for (Role role : roleList) {
            // Condition to check whether the childRoleList contains particular member of roleList
            if (childRoleList.contains(role.getName())) {
                // For example, with childRoles "r1,r3", role r1 maps to true and r2 maps to false.
                contentProviderRoleMap.put(role.getName(), true);
            } else {
                contentProviderRoleMap.put(role.getName(), false);
            }
        }
        // return the contentProviderRoleMap
        return contentProviderRoleMap;
    }

    /**
     * This method filters out the roles with empty names.
     * @param roleList - list of roles.
     * @return List will contain only roles with non-empty names
     */
    private List<Role> filterInvalidRoleNames(List<Role> roleList) {
        // Returns a new list that keeps the order of the roles that pass the filter.
        return Lists.newArrayList(Iterables.filter(roleList, NOT_EMPTY));
    }

    // Predicate accepting roles with a non-empty name
    private static final Predicate<Role> NOT_EMPTY = new Predicate<Role>() {
        @Override
        public boolean apply(final Role input) {
            // Only the empty string is rejected. Names made of whitespace pass.
            return !input.getName().isEmpty();
        }
    };

}
