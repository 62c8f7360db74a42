package se.c2.business.entity.user;

import java.util.List;

/**
 * A list of users.
 */
public class UserCollection {

    private final List<User> users;

    public UserCollection(List<User> users) {
        this.users = users;
    }

    public List<User> getUsers() {
        return users;
    }
}
