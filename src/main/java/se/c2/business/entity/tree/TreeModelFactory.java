package se.c2.business.entity.tree;

import se.c2.AirportContext;
import se.c2.business.entity.user.User;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;
import se.c2.util.resources.RM;

/**
 * The folder tree (NodeTable, nested sets leftSet..rigthSet). A user's own folder is a folder named
 * after the login under the node UserFamilySupport/userFilesFolder (default: the root, 1).
 */
public class TreeModelFactory {

    public boolean hasUserFolder(User user) {
        StatementBundle query = new StatementBundle("SELECT nodeId FROM NodeTable WHERE fatherId=? AND name=?");
        query.addValue(userFilesFolder());
        query.addValue(user.getLogin());
        return AirportContext.context().getBroker().executeRetrieveQuery(query).hasNext();
    }

    /** Adds the user's folder as the last child of the user-files folder. */
    public void createUserFolder(User user) {
        int father = userFilesFolder();
        StatementBundle query = new StatementBundle("SELECT rigthSet FROM NodeTable WHERE nodeId=?");
        query.addValue(father);
        RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query);
        int right = ((Number) rows.getElement("rigthSet")).intValue();
        StatementBundle batch = new StatementBundle("UPDATE NodeTable SET rigthSet=rigthSet+2 WHERE rigthSet>=?");
        batch.addValue(right);
        StatementBundle moveLeft = new StatementBundle("UPDATE NodeTable SET leftSet=leftSet+2 WHERE leftSet>?");
        moveLeft.addValue(right);
        batch.merge(moveLeft);
        StatementBundle insert = new StatementBundle("INSERT INTO NodeTable (fatherId, leftSet, rigthSet, name, type)"
                + " VALUES (?, ?, ?, ?, 'Asset')");
        insert.addValue(father);
        insert.addValue(right);
        insert.addValue(right + 1);
        insert.addValue(user.getLogin());
        batch.merge(insert);
        AirportContext.context().getBroker().executeQuery(batch);
    }

    private static int userFilesFolder() {
        return Integer.parseInt(RM.getString("UserFamilySupport", "userFilesFolder", "1"));
    }
}
