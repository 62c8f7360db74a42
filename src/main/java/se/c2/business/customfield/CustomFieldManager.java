package se.c2.business.customfield;

import se.c2.AirportContext;
import se.c2.business.entity.user.role.Role;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;

/**
 * Reads custom-field definitions and which fields each role sees per operation.
 */
public class CustomFieldManager {

    /** The fields the role sees in the operation (1 search, 2 preview, 3 index, ...), in order. */
    public CustomFieldCollection getCustomFieldsWithOperationCollection(Role role, int operation, String language) {
        StatementBundle query = new StatementBundle("SELECT cf.id, cf.type, COALESCE(l.label, d.label, '') AS label"
                + " FROM WebCustomField w JOIN CustomField cf ON cf.id=w.customFieldId"
                + " LEFT JOIN CustomFieldLabel l ON l.customFieldId=cf.id AND l.language=?"
                + " LEFT JOIN CustomFieldLabel d ON d.customFieldId=cf.id AND d.language='system'"
                + " WHERE w.roleId=? AND w.operationId=? ORDER BY w.position, cf.id");
        query.addValue(language);
        query.addValue(role.getId());
        query.addValue(operation);
        RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query);
        CustomFieldCollection collection = new CustomFieldCollection();
        for (; rows.hasNext(); rows.next()) {
            collection.add(new CustomField(((Number) rows.getElement("id")).intValue(),
                    (String) rows.getElement("label"), (String) rows.getElement("type")));
        }
        return collection;
    }
}
