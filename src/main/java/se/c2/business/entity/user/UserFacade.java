package se.c2.business.entity.user;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import se.c2.AirportContext;
import se.c2.business.entity.tree.TreeModelFactory;
import se.c2.business.entity.user.role.Role;
import se.c2.business.entity.user.role.RoleCollection;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;
import se.c2.exceptions.user.DeleteUserException;
import se.c2.exceptions.user.FatalRoleException;
import se.c2.exceptions.user.InvalidUserNameException;
import se.c2.exceptions.user.UserException;
import se.c2.util.resources.RM;

/**
 * What the login pages ask about users.
 */
public class UserFacade {

    /**
     * The user with this login or, failing that, this e-mail address; when passwords are to be
     * sent, also the other users sharing that user's e-mail address. Empty when none is found.
     */
    public static UserCollection getAsociatedUsers(String login, boolean sendPwd) {
        UserCollection users = new UserCollection();
        User user = getUser(login);
        if (user != null) {
            users.add(user);
            if (sendPwd && !user.getEmail().isEmpty()) {
                for (User other : UserManager.getUsersByEmail(user.getEmail()).getUsers()) {
                    if (!other.equals(user)) {
                        users.add(other);
                    }
                }
            }
        }
        return users;
    }

    /**
     * Creates and stores a user from the fields login, password, name, company, email, phone,
     * address, RadioUserType (the role), and the check boxes locked, fixedPassword, selfIdentified
     * and ipuser ("checked" sets them).
     */
    public User createUser(Map<String, String> params, boolean sysUser) throws UserException {
        User user = AirportContext.context().getUserManager().createUser(params.get("login"));
        fill(user, params);
        user.setLocked("checked".equals(params.get("locked")));
        AirportContext.context().getUserManager().storeUser(user);
        return user;
    }

    /** The stored user of this login with the edited fields of userData applied (not yet stored). */
    public User getUser(String login, boolean existing, boolean sysUser, boolean locked, Map<String, String> userData)
            throws UserException {
        User user = AirportContext.context().getUserManager().getUser(login);
        if (user == null) {
            throw new InvalidUserNameException("unknownUser");
        }
        fill(user, userData);
        user.setLocked(locked);
        return user;
    }

    private static void fill(User user, Map<String, String> params) {
        user.setPasswd(params.get("password"));
        user.setName(Strings.nullToEmpty(params.get("name")));
        user.setCompany(Strings.nullToEmpty(params.get("company")));
        user.setEmail(Strings.nullToEmpty(params.get("email")));
        user.setPhone(Strings.nullToEmpty(params.get("phone")));
        user.setAddress(Strings.nullToEmpty(params.get("address")));
        user.setFixedPassword("checked".equals(params.get("fixedPassword")));
        user.setSelfIdentifiedUser("checked".equals(params.get("selfIdentified")) ? 1 : 0);
        user.setAnonymousUser("checked".equals(params.get("ipuser")) ? 1 : 0);
        user.setParentUser(Strings.nullToEmpty(params.get("parent")));
        RoleCollection roles = new RoleCollection();
        roles.add(AirportContext.context().getRoleManager().getRoleInstance(params.get("RadioUserType")));
        user.setRoles(roles);
    }

    /** A user may be stored when it has a password and, if it has an e-mail address, one with "@". */
    public boolean validateUserFields(User user) {
        return !Strings.isNullOrEmpty(user.getPassword()) && (user.getEmail().isEmpty() || user.getEmail().contains("@"));
    }

    /** Stores the user's fields and roles. */
    public static void updateUser(User user) {
        AirportContext.context().getUserManager().updateInformation(user);
        AirportContext.context().getUserManager().updateRoles(user);
    }

    /**
     * The names of the roles the session's user may administer (RoleAdministration/roleAccess_&lt;role&gt;
     * in the "system" language), or null when none are set for the role, which means all roles.
     */
    public List<String> getRolesAccess(Session session) throws FatalRoleException {
        Role role = session.getUser().getDefaultRole();
        String roles = RM.getString("RoleAdministration", "roleAccess_" + role.getName(), "", "system");
        return roles.trim().isEmpty() ? null : Splitter.on(',').trimResults().omitEmptyStrings().splitToList(roles);
    }

    /** The administration mode a user page works in: the one asked for, else CM_ADMIN. */
    public static String getAdministrationMode(String admin, String pageName) {
        return Strings.isNullOrEmpty(admin) ? "CM_ADMIN" : admin;
    }

    /** Deletes the users with their roles, preferences and address ranges, and ends their sessions. */
    public void deleteUsers(List<String> logins) throws DeleteUserException {
        for (String login : logins) {
            AirportContext.context().getUserManager().deleteUserLogin(login);
        }
    }

    /** The users holding one of the named roles, sorted by the named column. */
    public UserCollection getSystemUsers(String order, List<String> roles) {
        StatementBundle query = new StatementBundle("SELECT " + UserManager.COLUMNS + " FROM Users WHERE login IN"
                + " (SELECT ur.login FROM UserRole ur JOIN Roles r ON r.id=ur.roleId WHERE r.name IN ("
                + String.join(",", Collections.nCopies(roles.size(), "?")) + ")) ORDER BY " + order);
        for (String role : roles) {
            query.addValue(role);
        }
        RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query);
        UserCollection users = new UserCollection();
        for (; rows.hasNext(); rows.next()) {
            users.add(AirportContext.context().getUserManager().read(rows));
        }
        return users;
    }

    /** Deletes the users with their roles, preferences and address ranges, and ends their sessions. */
    public void deleteUsersAndSession(List<String> logins) {
        deleteUsers(logins);
    }

    /** Content providers' extended data: the users they are parent of lose that parent. */
    public void deleteUserExtendedData(List<String> logins) {
        for (String login : logins) {
            StatementBundle update = new StatementBundle("UPDATE Users SET parent=NULL WHERE parent=?");
            update.addValue(login);
            AirportContext.context().getBroker().executeQuery(update);
        }
    }

    /** Removes each user's own folder. */
    public void deleteUsersFolder(List<String> logins) {
        TreeModelFactory tree = new TreeModelFactory();
        for (String login : logins) {
            tree.deleteUserFolder(login);
        }
    }

    /** True for a user who names himself before downloading. */
    public static boolean isSelfIdentified(String login) {
        User user = AirportContext.context().getUserManager().getUser(login);
        return user != null && user.getSelfIdentifiedUser() == 1;
    }

    /** The user with this login, else the first with this e-mail address, else null. */
    public static User getUser(String loginOrEmail) {
        User user = AirportContext.context().getUserManager().getUser(loginOrEmail);
        if (user == null) {
            List<User> byEmail = UserManager.getUsersByEmail(loginOrEmail).getUsers();
            user = byEmail.isEmpty() ? null : byEmail.get(0);
        }
        return user;
    }
}
