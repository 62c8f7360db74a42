/*
 * Maps rows of the Users table to User objects and back, and writes their roles to UserRole. Every
 * query selects COLUMNS, and each row goes through read, which also loads that user's roles
 * through the role manager. Adding a column therefore means changing COLUMNS, read, insert and
 * updateInformation together. Writes are built as StatementBundle objects merged into one bundle
 * and passed to the broker in a single executeQuery call. Both insert and updateRoles use
 * roleRows, which marks the first role as the default. Searches build SQL with placeholders and
 * apply paging in memory.
 */
package se.c2.business.entity.user;

import com.google.common.base.Strings;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.MessagingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.entity.user.role.Role;
import se.c2.business.mail.MailFacade;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;
import se.c2.exceptions.login.IncorrectLoginException;
import se.c2.exceptions.user.InvalidUserNameException;
import se.c2.util.resources.RM;

/**
 * Reads and stores users in the Users table and their roles in UserRole.
 */
public class UserManager {

    private static final Logger logger = LoggerFactory.getLogger(UserManager.class);

    /**
     * Shared by every SELECT here and by UserFacade.getSystemUsers; read fetches each of these
     * names from the row by name, so their order does not matter.
     */
    static final String COLUMNS = "login, password, name, email, company, phone, address, skipTimes,"
            + " lastPwModified, fixedPassword, locked, expireDate, selfIdentifiedUser, anonymousUser, parent, publicationId";
    /**
     * Only these names may be put into the LIKE clause of getAllUsers as a column name; any other
     * criteria adds no text condition.
     */
    private static final List<String> SEARCHABLE = Arrays.asList("login", "name", "email", "company", "phone");
    private static final String PASSWORD_CHARACTERS = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** The user with this login, or null. */
    public User getUser(String login) {
        StatementBundle query = new StatementBundle("SELECT " + COLUMNS + " FROM Users WHERE login=?");
        query.addValue(login);
        RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query);
        // In these RowSets hasNext tells whether the cursor stands on a row (the loops below read
        // first, then advance), so this reads the first matching row.
        return rows.hasNext() ? read(rows) : null;
    }

    /** The users with this e-mail address. */
    public static UserCollection getUsersByEmail(String email) {
        StatementBundle query = new StatementBundle("SELECT " + COLUMNS + " FROM Users WHERE email=? ORDER BY login");
        query.addValue(email);
        RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query);
        UserCollection users = new UserCollection();
        for (; rows.hasNext(); rows.next()) {
            // The method is static and read is an instance method, so read is reached through the
            // context's UserManager.
            users.add(AirportContext.context().getUserManager().read(rows));
        }
        return users;
    }

    /** The users who hold the role. */
    public UserCollection getUsersByRole(Role role) {
        StatementBundle query = new StatementBundle("SELECT " + COLUMNS + " FROM Users WHERE login IN"
                + " (SELECT login FROM UserRole WHERE roleId=?) ORDER BY login");
        query.addValue(role.getId());
        UserCollection users = new UserCollection();
        for (RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query); rows.hasNext(); rows.next()) {
            users.add(read(rows));
        }
        return users;
    }

    /** The users who hold one of the roles, each once. */
    public UserCollection getUsersByRoles(List<Role> roles) {
        UserCollection users = new UserCollection();
        for (Role role : roles) {
            for (User user : getUsersByRole(role)) {
                // contains relies on User.equals, which compares logins. For roles A and B, a user
                // holding both is added while A is scanned and skipped for B.
                if (!users.getUsers().contains(user)) {
                    users.add(user);
                }
            }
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

    /** The logins of the users whose parent user is the given one. */
    public List<String> getChildren(String parent) {
        StatementBundle query = new StatementBundle("SELECT login FROM Users WHERE parent=? ORDER BY login");
        query.addValue(parent);
        List<String> logins = new ArrayList<>();
        for (RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query); rows.hasNext(); rows.next()) {
            logins.add((String) rows.getElement("login"));
        }
        return logins;
    }

    public boolean existsUser(String login) {
        return getUser(login) != null;
    }

    /** Throws unless the login exists, is not locked and has this password. */
    public void validateUser(String login, String password) throws IncorrectLoginException {
        User user = getUser(login);
        // An unknown login and a wrong password give the same key. Because the lock is checked
        // after the password, "userLocked" is reported only when the password is right.
        if (user == null || !user.getPassword().equals(password)) {
            throw new IncorrectLoginException("incorrectLogin");
        }
        if (user.isLocked()) {
            throw new IncorrectLoginException("userLocked");
        }
    }

    /** A new user, not yet stored, for a login that is not blank and not taken. */
    public User createUser(String login) throws InvalidUserNameException {
        // The blank check trims, but the login is kept exactly as given.
        if (login == null || login.trim().isEmpty()) {
            throw new InvalidUserNameException("incompleteData");
        }
        if (existsUser(login)) {
            throw new InvalidUserNameException("userExists");
        }
        return new User(login);
    }

    /** Stores a new user with its roles, the first one as the default; its password starts now. */
    public void storeUser(User user) {
        // The password age starts at the moment of storing; UserCollection.save passes the stored
        // date instead.
        AirportContext.context().getBroker().executeQuery(insert(user, System.currentTimeMillis()));
    }

    /** The INSERTs of the user with its roles, the first one as the default. */
    static StatementBundle insert(User user, long lastPwModified) {
        // skipTimes, expireDate and publicationId are not set by this statement.
        StatementBundle insert = new StatementBundle("INSERT INTO Users (login, password, name, email, company, phone, address,"
                + " parent, lastPwModified, locked, fixedPassword, selfIdentifiedUser, anonymousUser)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        insert.addValue(user.getLogin());
        insert.addValue(user.getPassword());
        insert.addValue(user.getName());
        insert.addValue(user.getEmail());
        insert.addValue(user.getCompany());
        insert.addValue(user.getPhone());
        insert.addValue(user.getAddress());
        insert.addValue(user.getParent());
        insert.addValue(lastPwModified);
        // Booleans go in as 1/0, and flag reads any non-zero value back as true.
        insert.addValue(user.isLocked() ? 1 : 0);
        insert.addValue(user.isFixedPassword() ? 1 : 0);
        insert.addValue(user.getSelfIdentifiedUser());
        insert.addValue(user.getAnonymousUser());
        // The role rows are merged after the Users row, so they follow it in the same bundle.
        insert.merge(roleRows(user));
        return insert;
    }

    /** Replaces the user's roles with those it holds now. */
    public void updateRoles(User user) {
        // The delete and the new inserts go in one bundle; a user with an empty role collection is
        // left with no roles at all.
        StatementBundle delete = new StatementBundle("DELETE FROM UserRole WHERE login=?");
        delete.addValue(user.getLogin());
        delete.merge(roleRows(user));
        AirportContext.context().getBroker().executeQuery(delete);
    }

    private static StatementBundle roleRows(User user) {
        StatementBundle rows = new StatementBundle();
        // Example: roles [EDITOR, GUEST] give EDITOR isDefault=1 and GUEST 0. This matches
        // User.getDefaultRole, which takes the first role.
        int isDefault = 1;
        for (Role role : user.getRoles().getRoles()) {
            StatementBundle userRole = new StatementBundle("INSERT INTO UserRole (login, roleId, isDefault) VALUES (?, ?, ?)");
            userRole.addValue(user.getLogin());
            userRole.addValue(role.getId());
            userRole.addValue(isDefault);
            rows.merge(userRole);
            isDefault = 0;
        }
        return rows;
    }

    /** Deletes the user with its roles, preferences and address ranges, and ends its sessions. */
    public void deleteUserLogin(String login) {
        StatementBundle batch = new StatementBundle();
        // Rows that refer to the login are removed before the Users row. Sessions are only marked
        // ended, so Session.isExpired reports them as expired instead of finding no row.
        for (String sql : new String[] {"DELETE FROM UserRole WHERE login=?", "DELETE FROM UserOption WHERE userLogin=?",
            "DELETE FROM AnonymousUser WHERE login=?", "UPDATE Session SET ended=1 WHERE login=?", "DELETE FROM Users WHERE login=?"}) {
            StatementBundle statement = new StatementBundle(sql);
            statement.addValue(login);
            batch.merge(statement);
        }
        AirportContext.context().getBroker().executeQuery(batch);
    }

    /**
     * The users whose field (criteria: login, name, email, company or roleId) contains the value of
     * the last search ("criteria-value"; none: all users), among the roles given (null: all).
     */
    public UserCollection getUserCollection(String toAdmin, String criteria, String lastSearch, List<String> roles) {
        String value = "";
        // Example: "name-ann" gives criteria "name" and value "ann". The split is at the first
        // '-', so "email-a-b" gives the value "a-b". Without a '-', the given criteria keeps the
        // empty value, which matches every user.
        if (lastSearch != null && lastSearch.contains("-")) {
            criteria = lastSearch.substring(0, lastSearch.indexOf('-'));
            value = lastSearch.substring(lastSearch.indexOf('-') + 1);
        }
        Map<String, Object> search = new HashMap<>();
        // getAllUsers casts the roleId value to a List, so it has to be wrapped here.
        search.put(criteria, "roleId".equals(criteria) ? Collections.singletonList(value) : value);
        return getAllUsers(toAdmin, criteria, search, -1, -1, roles);
    }

    /**
     * The users matching the search: for roleId, holding one of the roles named (by name or id) in
     * the list; for another column, containing the text. Only users of the given roles (null: all),
     * ordered by login, rows from to to (-1: all).
     */
    public UserCollection getAllUsers(String toAdmin, String criteria, Map<String, Object> search, int from, int to,
            List<String> roles) {
        // "1=1" lets every later condition begin with AND.
        StringBuilder sql = new StringBuilder("SELECT " + COLUMNS + " FROM Users u WHERE 1=1");
        List<String> values = new ArrayList<>();
        Object value = search.get(criteria);
        if ("roleId".equals(criteria)) {
            // The ORs follow "WHERE 1=0", so a user must match at least one of them. Each role is
            // bound twice, by name and by id as text: ["EDITOR", "3"] gives four values. Null or
            // empty entries are skipped, and if all are blank, no role condition is added.
            StringBuilder any = new StringBuilder();
            for (Object role : (List<?>) value) {
                if (!Strings.isNullOrEmpty((String) role)) {
                    any.append(" OR r.name=? OR CAST(r.id AS VARCHAR)=?");
                    values.add((String) role);
                    values.add((String) role);
                }
            }
            if (any.length() > 0) {
                sql.append(" AND login IN (SELECT ur.login FROM UserRole ur JOIN Roles r ON r.id=ur.roleId"
                        + " WHERE 1=0").append(any).append(")");
            }
        } else if (SEARCHABLE.contains(criteria) && !Strings.isNullOrEmpty((String) value)) {
            // The column name is spliced in only after the SEARCHABLE check. Lowering both sides
            // makes the match ignore case: "Ann" becomes "%ann%".
            sql.append(" AND LOWER(").append(criteria).append(") LIKE ?");
            values.add("%" + ((String) value).toLowerCase() + "%");
        }
        if (roles != null) {
            // The '-' literal keeps the IN list valid SQL when roles is empty; that list then
            // matches only a role actually named "-".
            sql.append(" AND login IN (SELECT ur.login FROM UserRole ur JOIN Roles r ON r.id=ur.roleId WHERE r.name IN ('-'");
            for (String role : roles) {
                sql.append(",?");
                values.add(role);
            }
            sql.append("))");
        }
        StatementBundle query = new StatementBundle(sql.append(" ORDER BY login").toString());
        // Values were collected in the same order as their placeholders were appended.
        values.forEach(query::addValue);
        RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query);
        UserCollection users = new UserCollection();
        for (int row = 0; rows.hasNext(); rows.next(), row++) {
            // Paging is done here, zero-based and inclusive at both ends: from=10, to=19 keeps 10
            // users. Any negative from keeps all rows. Skipped rows are still walked by the cursor
            // but not read.
            if (from < 0 || (row >= from && row <= to)) {
                users.add(read(rows));
            }
        }
        return users;
    }

    /**
     * A new user, stored with the GUEST role, for a recipient of a publication: its login is made
     * from the e-mail address and a number, its password is random (Settings/passwdLength).
     */
    public User createNewUser(String email) {
        // Everything from the first '@' on is dropped, along with non-alphanumerics, so the local
        // part "j.doe" gives "jdoe" and then "jdoe1", or "jdoe2" if that login is taken. A null or
        // symbol-only address gives "recipient".
        String base = Strings.nullToEmpty(email).replaceAll("@.*", "").replaceAll("[^A-Za-z0-9]", "");
        base = base.isEmpty() ? "recipient" : base;
        int number = 1;
        // Each number tried costs one query, and the existence check and the store are separate
        // steps.
        while (existsUser(base + number)) {
            number++;
        }
        User user = new User(base + number);
        // parseInt throws NumberFormatException if the setting is not a plain number; the default
        // is 8.
        user.setPasswd(getRandomValuePassword(Integer.parseInt(RM.getString("Settings", "passwdLength", "8"))));
        user.setEmail(Strings.nullToEmpty(email));
        user.getRoles().add(AirportContext.context().getRoleManager().getRoleInstance("GUEST"));
        storeUser(user);
        return user;
    }

    /** The users made for the publication's recipients. */
    public UserCollection retrieveUsersbyPublicationId(Integer publicationId) {
        StatementBundle query = new StatementBundle("SELECT " + COLUMNS + " FROM Users WHERE publicationId=? ORDER BY login");
        query.addValue(publicationId);
        UserCollection users = new UserCollection();
        for (RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query); rows.hasNext(); rows.next()) {
            users.add(read(rows));
        }
        return users;
    }

    /** A random password of this length, of letters and digits that are not easily mistaken. */
    public static String getRandomValuePassword(int length) {
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Each character is drawn uniformly from the 56.
            password.append(PASSWORD_CHARACTERS.charAt(RANDOM.nextInt(PASSWORD_CHARACTERS.length())));
        }
        return password.toString();
    }

    /** Stores the user's own fields. */
    public void updateInformation(User user) {
        // Unlike insert, this also writes skipTimes and lastPwModified. Roles are left to
        // updateRoles, and expireDate and publicationId are not written.
        StatementBundle update = new StatementBundle("UPDATE Users SET password=?, name=?, email=?, company=?, phone=?,"
                + " address=?, skipTimes=?, lastPwModified=?, fixedPassword=?, locked=?, selfIdentifiedUser=?, anonymousUser=?,"
                + " parent=? WHERE login=?");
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
        update.addValue(user.getSelfIdentifiedUser());
        update.addValue(user.getAnonymousUser());
        update.addValue(user.getParent());
        update.addValue(user.getLogin());
        AirportContext.context().getBroker().executeQuery(update);
    }

    /**
     * Reads only the row the cursor is on and runs one more query per user for its roles. The
     * numeric columns other than publicationId are unboxed directly, so they must not be null.
     */
    User read(RowSet rows) {
        User user = new User((String) rows.getElement("login"));
        user.setPasswd((String) rows.getElement("password"));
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
        user.setAnonymousUser(((Number) rows.getElement("anonymousUser")).intValue());
        user.setParentUser(text(rows.getElement("parent")));
        user.setPublicationId(rows.getElement("publicationId") == null ? null : ((Number) rows.getElement("publicationId")).intValue());
        user.setRoles(AirportContext.context().getRoleManager().getUserRoles(user.getLogin()));
        return user;
    }

    private static String text(Object value) {
        // Null becomes "", the value User treats as none; for example, a parent of "" makes
        // getParentUser return null.
        return value == null ? "" : value.toString();
    }

    private static boolean flag(Object value) {
        // Null and 0 give false; any other number gives true.
        return value != null && ((Number) value).intValue() != 0;
    }
}
