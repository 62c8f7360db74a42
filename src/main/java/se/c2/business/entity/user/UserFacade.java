package se.c2.business.entity.user;

import java.util.List;
import java.util.Map;

import se.c2.AirportContext;
import se.c2.business.entity.user.role.RoleCollection;
import se.c2.exceptions.user.UserException;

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
     * address, RadioUserType (the role) and locked ("checked" locks).
     */
    public User createUser(Map<String, String> params, boolean sysUser) throws UserException {
        User user = AirportContext.context().getUserManager().createUser(params.get("login"));
        user.setPasswd(params.get("password"));
        user.setName(params.get("name"));
        user.setCompany(params.get("company"));
        user.setEmail(params.get("email"));
        user.setPhone(params.get("phone"));
        user.setAddress(params.get("address"));
        user.setLocked("checked".equals(params.get("locked")));
        RoleCollection roles = new RoleCollection();
        roles.add(AirportContext.context().getRoleManager().getRoleInstance(params.get("RadioUserType")));
        user.setRoles(roles);
        AirportContext.context().getUserManager().storeUser(user);
        return user;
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
