package se.c2.business.entity.permissions;

import se.c2.AirportContext;
import se.c2.business.entity.user.role.Role;
import se.c2.business.search.FoldersCriteria;

/**
 * What a role may reach.
 */
public final class RoleAccess {

    private final Role role;

    private RoleAccess(Role role) {
        this.role = role;
    }

    public static RoleAccess getRoleAccess(Role role) {
        return new RoleAccess(role);
    }

    /** A new criteria of the role's root folder with its sub-folders. */
    public FoldersCriteria getFolderCriteria() {
        FoldersCriteria folders = new FoldersCriteria();
        folders.addFolders(String.valueOf(AirportContext.context().getRoleManager().getFolderRoot(role.getId())));
        folders.setSubFolders(true);
        return folders;
    }
}
