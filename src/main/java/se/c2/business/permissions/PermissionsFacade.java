package se.c2.business.permissions;

import java.util.ArrayList;
import java.util.List;

import se.c2.AirportContext;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;

/**
 * The operations (Operations table) whose custom fields are chosen per role, by category, and the
 * operation id each one has in the custom-field tables.
 */
public final class PermissionsFacade {

    public static final String ASSET = "ASSET";
    public static final String ORDER = "ORDER";

    private PermissionsFacade() {
    }

    /** The names of the category's operations, in operation id order. */
    public static List<String> getAvailableActions(String category) {
        StatementBundle query = new StatementBundle("SELECT name FROM Operations WHERE category=? ORDER BY operationId");
        query.addValue(category);
        RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query);
        List<String> names = new ArrayList<>();
        for (; rows.hasNext(); rows.next()) {
            names.add((String) rows.getElement("name"));
        }
        return names;
    }

    /** The operation id of the named operation, or null. */
    public static Integer mapActionToOperationId(String action) {
        StatementBundle query = new StatementBundle("SELECT operationId FROM Operations WHERE name=?");
        query.addValue(action);
        RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query);
        return rows.hasNext() ? ((Number) rows.getElement("operationId")).intValue() : null;
    }
}
