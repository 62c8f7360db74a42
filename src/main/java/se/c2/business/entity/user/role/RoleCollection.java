package se.c2.business.entity.user.role;

import java.util.ArrayList;
import java.util.List;

import se.c2.exceptions.user.FatalRoleException;

/**
 * An ordered list of roles.
 */
public class RoleCollection {

    private final List<Role> roles = new ArrayList<>();

    public void add(Role role) {
        if (role != null && !roles.contains(role)) {
            roles.add(role);
        }
    }

    public List<Role> getRoles() {
        return roles;
    }

    /**
     * Checks that the collection can be stored for a user: it must hold a role (an unknown role name
     * adds none). The roles are stored with their user (UserManager.storeUser).
     */
    public void storeCollection() throws FatalRoleException {
        if (roles.isEmpty()) {
            throw new FatalRoleException("unknownRole");
        }
    }
}
