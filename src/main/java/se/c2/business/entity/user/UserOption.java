package se.c2.business.entity.user;

import se.c2.AirportContext;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;

/**
 * A user's saved choices (UserOption table), such as the sort of result lists.
 */
public class UserOption {

    /** The saved value, or "" when there is none. */
    public String getOptionValue(String login, String key) {
        StatementBundle query = new StatementBundle("SELECT optionValue FROM UserOption WHERE userLogin=? AND optionKey=?");
        query.addValue(login);
        query.addValue(key);
        RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query);
        Object value = rows.hasNext() ? rows.getElement("optionValue") : null;
        return value == null ? "" : value.toString();
    }

    /** Saves the value under the key for the user and returns it. */
    public static <T> T saveUserSortPreference(String login, T value, String key) {
        StatementBundle save = new StatementBundle("DELETE FROM UserOption WHERE userLogin=? AND optionKey=?");
        save.addValue(login);
        save.addValue(key);
        StatementBundle insert = new StatementBundle("INSERT INTO UserOption (userLogin, optionKey, optionValue) VALUES (?, ?, ?)");
        insert.addValue(login);
        insert.addValue(key);
        insert.addValue(String.valueOf(value));
        save.merge(insert);
        AirportContext.context().getBroker().executeQuery(save);
        return value;
    }
}
