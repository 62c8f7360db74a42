package se.c2.business.entity.user;

import se.c2.AirportContext;
import se.c2.business.entity.user.role.Role;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;
import se.c2.exceptions.login.IncorrectLoginException;

/**
 * Reads and stores users in the Users table and their roles in UserRole.
 */
public class UserManager {

    static final String COLUMNS = "login, password, name, email, company, phone, address, skipTimes,"
            + " lastPwModified, fixedPassword, locked";

    /** The user with this login, or null. */
    public User getUser(String login) {
        StatementBundle query = new StatementBundle("SELECT " + COLUMNS + " FROM Users WHERE login=?");
        query.addValue(login);
        RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query);
        return rows.hasNext() ? read(rows) : null;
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

    User read(RowSet rows) {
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
        user.setRoles(AirportContext.context().getRoleManager().getUserRoles(user.getLogin()));
        return user;
    }

    /** Stores the user's roles, the first one as the default. */
    public void updateRoles(User user) {
        StatementBundle update = new StatementBundle("DELETE FROM UserRole WHERE login=?");
        update.addValue(user.getLogin());
        for (Role role : user.getRoles().getRoles()) {
            StatementBundle insert = new StatementBundle("INSERT INTO UserRole (login, roleId, isDefault) VALUES (?, ?, ?)");
            insert.addValue(user.getLogin());
            insert.addValue(role.getId());
            insert.addValue(role.equals(user.getRole()) ? 1 : 0);
            update.merge(insert);
        }
        AirportContext.context().getBroker().executeQuery(update);
    }

    private static String text(Object value) {
        return value == null ? "" : value.toString();
    }

    private static boolean flag(Object value) {
        return value != null && ((Number) value).intValue() != 0;
    }
}
