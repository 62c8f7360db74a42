package se.c2.airport.bong.entity;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import se.c2.AirportContext;
import se.c2.business.entity.user.User;

/**
 * The users a page offers as recipients: those with an e-mail address, leaving out the users made
 * for publications' recipients. Every operation offers the same users.
 */
public class BongRecipients {

    public BongRecipients(String operation) {
    }

    public Enumeration<User> getRecipients() {
        List<User> users = AirportContext.context().getUserManager().getAllUsers(null, "login", new HashMap<>(), -1, -1, null)
                .getUsers().stream().filter(user -> !user.getEmail().isEmpty() && user.getPublicationId() == null)
                .collect(Collectors.toList());
        return Collections.enumeration(users);
    }
}
