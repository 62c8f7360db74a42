/*
 * Saves, finds and deletes named baskets of asset ids, keeping each basket as one row in
 * UserSelections and its assets as rows in UserSelectionsAsset that are joined by selectionKey.
 * All SQL goes through the shared PersistenceBroker. Writes that belong together are merged into
 * one StatementBundle and run with a single executeQuery. Reads fill UserSelections objects
 * through read, which runs one more query per basket to load its asset ids.
 */
package se.c2.airport.bong.entity;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import se.c2.AirportContext;
import se.c2.business.util.SWDate;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;
import se.c2.data.implementation.PersistenceBroker;

/**
 * Stores the baskets users save by name (tables UserSelections and UserSelectionsAsset).
 */
public class UserSelectionsManager {

    private static final String COLUMNS = "SELECT selectionKey, login, name, createdBy, expireDate FROM UserSelections ";

    /** Stores the saved basket with its assets and gives it its key. */
    public void insert(UserSelections selection) {
        StatementBundle insert = new StatementBundle(
                "INSERT INTO UserSelections (login, name, createdBy, expireDate) VALUES (?, ?, ?, ?)");
        insert.addValue(selection.getLogin());
        insert.addValue(selection.getName());
        insert.addValue(selection.getCreatedBy());
        // A missing expiry date is stored as null. Otherwise it is stored as SWDate's text, which
        // read turns back into a date with SWDate.parseString.
        insert.addValue(selection.getExpireDate() == null ? null : selection.getExpireDate().toString());
        // The basket row must be inserted first, because each asset row below refers to the key
        // that executeInsert returns. The key is also written back into the caller's object.
        selection.setKey(broker().executeInsert(insert));
        StatementBundle assets = new StatementBundle();
        for (Integer assetId : selection.getAssets()) {
            StatementBundle row = new StatementBundle("INSERT INTO UserSelectionsAsset (selectionKey, assetId) VALUES (?, ?)");
            row.addValue(selection.getKey());
            row.addValue(assetId);
            assets.merge(row);
        }
        // A basket with no assets runs no second statement.
        if (!assets.isEmpty()) {
            broker().executeQuery(assets);
        }
    }

    /** The user's saved baskets, oldest first. */
    public List<UserSelections> getUserSelections(String login) {
        StatementBundle query = new StatementBundle(COLUMNS + "WHERE login=? ORDER BY selectionKey");
        query.addValue(login);
        return read(broker().executeRetrieveQuery(query));
    }

    /** The saved basket of this key, or null when the key is no number or names none. */
    public UserSelections getUserSelection(String key) {
        StatementBundle query = new StatementBundle(COLUMNS + "WHERE selectionKey=?");
        try {
            // Surrounding spaces are dropped, so " 42 " finds key 42. A key such as "abc", or a
            // null key, ends here with null instead of an exception.
            query.addValue(Integer.parseInt(key.trim()));
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
        List<UserSelections> found = read(broker().executeRetrieveQuery(query));
        return found.isEmpty() ? null : found.get(0);
    }

    /** Removes the user's saved baskets whose expiry day has passed. */
    public void deleteExpiredUserSelections(String login) {
        // Today's date as yyyy-MM-dd text, compared with the stored expireDate inside the SQL.
        String today = LocalDate.now().toString();
        // Asset rows are deleted first because their subquery finds the expired keys through the
        // UserSelections rows; deleting those rows first would leave the asset rows behind. Rows
        // with a null expireDate never match the comparison and are kept.
        StatementBundle delete = new StatementBundle("DELETE FROM UserSelectionsAsset WHERE selectionKey IN"
                + " (SELECT selectionKey FROM UserSelections WHERE login=? AND expireDate < ?)");
        delete.addValue(login);
        delete.addValue(today);
        StatementBundle rows = new StatementBundle("DELETE FROM UserSelections WHERE login=? AND expireDate < ?");
        rows.addValue(login);
        rows.addValue(today);
        delete.merge(rows);
        broker().executeQuery(delete);
    }

    /** Removes the saved basket of this key. */
    public void delete(String key) {
        // Unlike getUserSelection, this method throws when the key is null or no number.
        int number = Integer.parseInt(key.trim());
        StatementBundle delete = new StatementBundle("DELETE FROM UserSelectionsAsset WHERE selectionKey=?");
        delete.addValue(number);
        StatementBundle row = new StatementBundle("DELETE FROM UserSelections WHERE selectionKey=?");
        row.addValue(number);
        delete.merge(row);
        broker().executeQuery(delete);
    }

    private List<UserSelections> read(RowSet rows) {
        List<UserSelections> list = new ArrayList<>();
        // Each row also costs one assetsOf query, so n baskets take n + 1 queries.
        for (; rows.hasNext(); rows.next()) {
            UserSelections selection = new UserSelections();
            // Cast to Number so that any numeric type the broker returns for the key column works.
            selection.setKey(((Number) rows.getElement("selectionKey")).intValue());
            selection.setLogin((String) rows.getElement("login"));
            selection.setName((String) rows.getElement("name"));
            selection.setCreatedBy((String) rows.getElement("createdBy"));
            String expires = (String) rows.getElement("expireDate");
            selection.setExpireDate(expires == null ? null : SWDate.parseString(expires));
            selection.setAssets(assetsOf(selection.getKey()));
            list.add(selection);
        }
        return list;
    }

    private List<Integer> assetsOf(int key) {
        StatementBundle query = new StatementBundle("SELECT assetId FROM UserSelectionsAsset WHERE selectionKey=? ORDER BY id");
        query.addValue(key);
        List<Integer> assets = new ArrayList<>();
        for (RowSet rows = broker().executeRetrieveQuery(query); rows.hasNext(); rows.next()) {
            assets.add(((Number) rows.getElement("assetId")).intValue());
        }
        return assets;
    }

    private static PersistenceBroker broker() {
        return AirportContext.context().getBroker();
    }
}
