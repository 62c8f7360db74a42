/*
 * Reads and writes distribution lists and their members through the context's broker, each method
 * building StatementBundle statements and running them at once. createList inserts the list row,
 * then passes the new id to createMembers, which turns the page's recipient values into member
 * rows. getDistributionMembers reads those rows back in insertion order. removeDistributionLists
 * reads every list and queues deletes for the checked ones into one bundle.
 */
package se.c2.business.entity.distributionlists;

import java.util.Map;
import java.util.TreeMap;

import se.c2.AirportContext;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;

/**
 * Stores distribution lists in DistributionList and their members in DistributionListMember. The
 * pages hand members over as Recipient_&lt;i&gt; values: a user's login, or "name &lt;e-mail&gt;"
 * (or the e-mail alone).
 */
public class DistributionListManager {

    /** All lists, by name. */
    public DistributionListCollection getDistributionLists() {
        DistributionListCollection lists = new DistributionListCollection();
        StatementBundle query = new StatementBundle("SELECT id, name FROM DistributionList ORDER BY name, id");
        for (RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query); rows.hasNext(); rows.next()) {
            lists.add(read(rows));
        }
        return lists;
    }

    /** The list of this id, or null. */
    public DistributionList getList(String id) {
        StatementBundle query = new StatementBundle("SELECT id, name FROM DistributionList WHERE id=?");
        // Integer.valueOf throws NumberFormatException on an id that is not a number, so null
        // comes back only for a number with no row.
        query.addValue(Integer.valueOf(id));
        RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query);
        return rows.hasNext() ? read(rows) : null;
    }

    public DistributionListMemberCollection getDistributionMembers(String id) {
        StatementBundle query = new StatementBundle("SELECT memberType, name, email, login FROM DistributionListMember"
                + " WHERE listId=? ORDER BY id");
        query.addValue(Integer.valueOf(id));
        DistributionListMemberCollection members = new DistributionListMemberCollection();
        for (RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query); rows.hasNext(); rows.next()) {
            members.add(new DistributionListMember(((Number) rows.getElement("memberType")).intValue(),
                    (String) rows.getElement("name"), (String) rows.getElement("email"), (String) rows.getElement("login")));
        }
        return members;
    }

    public void createList(String name, Map<String, String> recipients) {
        createList(name, recipients, "");
    }

    /** Stores a new list of the owner (a role prefix, "" for everyone's) with its members. */
    public void createList(String name, Map<String, String> recipients, String owner) {
        StatementBundle insert = new StatementBundle("INSERT INTO DistributionList (name, owner) VALUES (?, ?)");
        insert.addValue(name);
        insert.addValue(owner);
        // executeInsert gives the generated list id, which each member row then carries as its
        // listId.
        createMembers(AirportContext.context().getBroker().executeInsert(insert), recipients);
    }

    /** Renames the list. */
    public void updateNews(DistributionList list) {
        StatementBundle update = new StatementBundle("UPDATE DistributionList SET name=? WHERE id=?");
        update.addValue(list.getDistributionListName());
        update.addValue(list.getId());
        // Only the name changes; the owner and members stay as they are.
        AirportContext.context().getBroker().executeQuery(update);
    }

    public void deleteDistributionMembers(String id) {
        // Leaves the list row itself in place.
        StatementBundle delete = new StatementBundle("DELETE FROM DistributionListMember WHERE listId=?");
        delete.addValue(Integer.valueOf(id));
        AirportContext.context().getBroker().executeQuery(delete);
    }

    /** Adds the members, in the order of their Recipient_&lt;i&gt; keys. */
    public void createMembers(int listId, Map<String, String> recipients) {
        // The TreeMap is keyed on the number after the first underscore, so Recipient_10 follows
        // Recipient_2. Two keys with the same number keep only one value, and a key without a
        // number throws NumberFormatException.
        Map<Integer, String> ordered = new TreeMap<>();
        recipients.forEach((key, value) -> ordered.put(Integer.valueOf(key.substring(key.indexOf('_') + 1)), value.trim()));
        StatementBundle inserts = new StatementBundle();
        for (String value : ordered.values()) {
            StatementBundle insert = new StatementBundle("INSERT INTO DistributionListMember (listId, memberType, name, email,"
                    + " login) VALUES (?, ?, ?, ?, ?)");
            insert.addValue(listId);
            boolean byEmail = value.contains("@");
            int open = value.indexOf('<');
            insert.addValue(byEmail ? 0 : 1);
            insert.addValue(byEmail && open >= 0 ? value.substring(0, open).trim() : "");
            insert.addValue(byEmail ? value.substring(open + 1).replace(">", "").trim() : "");
            insert.addValue(byEmail ? "" : value);
            inserts.merge(insert);
        }
        // All member rows go in as one merged bundle after the loop.
        AirportContext.context().getBroker().executeQuery(inserts);
    }

    /** Removes the lists checked on the page (parameter checkBox&lt;id&gt; = ok) with their members. */
    public void removeDistributionLists(Map<String, String> params) {
        StatementBundle deletes = new StatementBundle();
        // Parameters are matched against stored ids, so a checkBox parameter for an unknown id
        // deletes nothing.
        for (DistributionList list : getDistributionLists()) {
            if ("ok".equals(params.get("checkBox" + list.getId()))) {
                // Each checked list adds its member delete ahead of its list delete to the shared
                // bundle.
                for (String sql : new String[] {"DELETE FROM DistributionListMember WHERE listId=?",
                    "DELETE FROM DistributionList WHERE id=?"}) {
                    StatementBundle delete = new StatementBundle(sql);
                    delete.addValue(list.getId());
                    deletes.merge(delete);
                }
            }
        }
        AirportContext.context().getBroker().executeQuery(deletes);
    }

    /**
     * Maps the current row's id and name columns; both list lookups use it.
     */
    private static DistributionList read(RowSet rows) {
        DistributionList list = new DistributionList(((Number) rows.getElement("id")).intValue());
        list.setDistributionListName((String) rows.getElement("name"));
        return list;
    }
}
