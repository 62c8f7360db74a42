package se.c2.business.entity.user;

import java.util.List;

import se.c2.AirportContext;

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
