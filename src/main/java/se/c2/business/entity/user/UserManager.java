package se.c2.business.entity.user;

import java.util.Collections;

import javax.mail.MessagingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.mail.MailFacade;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;
import se.c2.exceptions.login.IncorrectLoginException;

/**
 * Reads and stores users in the Users table and their roles in UserRole.
 */
public class UserManager {

    private static final Logger logger = LoggerFactory.getLogger(UserManager.class);

    private static final String COLUMNS = "login, password, name, email, company, phone, address, skipTimes,"
            + " lastPwModified, fixedPassword, locked, expireDate, selfIdentifiedUser";

    /** The user with this login, or null. */
    public User getUser(String login) {
        StatementBundle query = new StatementBundle("SELECT " + COLUMNS + " FROM Users WHERE login=?");
        query.addValue(login);
        RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query);
        return rows.hasNext() ? read(rows) : null;
    }

    /** The users with this e-mail address. */
    public static UserCollection getUsersByEmail(String email) {
        StatementBundle query = new StatementBundle("SELECT " + COLUMNS + " FROM Users WHERE email=? ORDER BY login");
        query.addValue(email);
        RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query);
        UserCollection users = new UserCollection();
        for (; rows.hasNext(); rows.next()) {
            users.add(AirportContext.context().getUserManager().read(rows));
        }
        return users;
    }

    /** Mails the user's login and password to the address; a failure is logged. */
    public static void sendPasswordByEmail(User user, String to) {
        try {
            new MailFacade().forgotPwdMail(to, Collections.singletonList(user));
        } catch (MessagingException e) {
            logger.error("No password mail to " + to, e);
        }
    }

    public boolean existsUser(String login) {
        return getUser(login) != null;
    }

    /** Throws unless the login exists, is not locked and has this password. */
    public void validateUser(String login, String password) throws IncorrectLoginException {
        User user = getUser(login);
        if (user == null || !user.getPassword().equals(password)) {
            throw new IncorrectLoginException("incorrectLogin");
        }
        if (user.isLocked()) {
            throw new IncorrectLoginException("userLocked");
        }
    }

    /** Stores the user's own fields. */
    public void updateInformation(User user) {
        StatementBundle update = new StatementBundle("UPDATE Users SET password=?, name=?, email=?, company=?, phone=?,"
                + " address=?, skipTimes=?, lastPwModified=?, fixedPassword=?, locked=? WHERE login=?");
        update.addValue(user.getPassword());
        update.addValue(user.getName());
        update.addValue(user.getEmail());
        update.addValue(user.getCompany());
        update.addValue(user.getPhone());
        update.addValue(user.getAddress());
        update.addValue(user.getSkipTimes());
        update.addValue(user.getLastPwModified());
        update.addValue(user.isFixedPassword() ? 1 : 0);
        update.addValue(user.isLocked() ? 1 : 0);
        update.addValue(user.getLogin());
        AirportContext.context().getBroker().executeQuery(update);
    }

    private User read(RowSet rows) {
        User user = new User((String) rows.getElement("login"));
        user.setPassword((String) rows.getElement("password"));
        user.setName(text(rows.getElement("name")));
        user.setEmail(text(rows.getElement("email")));
        user.setCompany(text(rows.getElement("company")));
        user.setPhone(text(rows.getElement("phone")));
        user.setAddress(text(rows.getElement("address")));
        user.setSkipTimes(((Number) rows.getElement("skipTimes")).intValue());
        user.setLastPwModified(((Number) rows.getElement("lastPwModified")).longValue());
        user.setFixedPassword(flag(rows.getElement("fixedPassword")));
        user.setLocked(flag(rows.getElement("locked")));
        user.setExpireDate(text(rows.getElement("expireDate")));
        user.setSelfIdentifiedUser(((Number) rows.getElement("selfIdentifiedUser")).intValue());
        user.setRoles(AirportContext.context().getRoleManager().getUserRoles(user.getLogin()));
        return user;
    }

    private static String text(Object value) {
        return value == null ? "" : value.toString();
    }

    private static boolean flag(Object value) {
        return value != null && ((Number) value).intValue() != 0;
    }
}
