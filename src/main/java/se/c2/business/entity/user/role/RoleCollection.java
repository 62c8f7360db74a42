package se.c2.business.entity.user.role;

import java.util.ArrayList;
import java.util.List;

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
}
