package se.c2.business.selection;

import se.c2.AirportContext;
import se.c2.data.access.StatementBundle;

/**
 * Creates the stored baskets of a session.
 */
public final class SelectionManager {

    private SelectionManager() {
    }

    /** A new, empty basket of the session under its index (1 to 4). */
    public static Selection createSelection(String sessionId, int index) {
        StatementBundle insert = new StatementBundle("INSERT INTO Selection (sessionId, selectionIndex) VALUES (?, ?)");
        insert.addValue(Integer.parseInt(sessionId));
        insert.addValue(index);
        return new Selection(AirportContext.context().getBroker().executeInsert(insert));
    }

    /** True when the basket has its row, so that what others stored in it can be read again. */
    public static boolean isPersistentSelection(Selection selection) {
        return selection.getSelectionId() != null;
    }
}
