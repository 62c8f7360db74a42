/*
 * Holds users in the order they are added, with no duplicate check, and turns them into one batch
 * of inserts. Each user is written with its own stored lastPwModified, so the batch recreates the
 * users as they were read.
 */
package se.c2.business.entity.user;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import se.c2.data.access.StatementBundle;

/**
 * An ordered list of users.
 */
public class UserCollection implements Iterable<User> {

    private final List<User> users = new ArrayList<>();

    public void add(User user) {
        users.add(user);
    }

    public List<User> getUsers() {
        // Returns the backing list itself, so changes made through it change this collection.
        return users;
    }

    public boolean isEmpty() {
        return users.isEmpty();
    }

    @Override
    public Iterator<User> iterator() {
        return users.iterator();
    }

    /** The INSERTs that recreate the users with their roles. */
    public StatementBundle save() {
        StatementBundle inserts = new StatementBundle();
        for (User user : users) {
            // Unlike storeUser, which uses the current time, this keeps each user's recorded
            // password date.
            inserts.merge(UserManager.insert(user, user.getLastPwModified()));
        }
        return inserts;
    }
}
