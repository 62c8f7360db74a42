package se.c2.business.customfield;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.c2.AirportContext;
import se.c2.business.entity.user.role.Role;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;
import se.c2.util.resources.RM;

/**
 * Reads custom-field definitions and the fields each role sees per operation: a role's fields for
 * an operation are the CustomFieldCollection rows of the collection RoleOperationCollection names.
 */
public class CustomFieldManager {

    private static final String FIELD_COLUMNS = "SELECT cf.id, cf.type, cf.implementedBy, cf.mandatory, cf.domainName,"
            + " COALESCE(l.label, d.label, (SELECT MIN(a.label) FROM CustomFieldLabel a WHERE a.customFieldId=cf.id), '') AS label"
            + " FROM CustomField cf LEFT JOIN CustomFieldLabel l ON l.customFieldId=cf.id AND l.language=?"
            + " LEFT JOIN CustomFieldLabel d ON d.customFieldId=cf.id AND d.language=?";

    /** Every field, in id order. */
    public CustomFieldCollection getAllCustomFields(String language) {
        return read(fields(" ORDER BY cf.id", language));
    }

    /** The field with its label in the language (else the default language, else any), or null. */
    static CustomField getCustomField(Integer id, String language) {
        StatementBundle query = fields(" WHERE cf.id=?", language);
        query.addValue(id);
        RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query);
        return rows.hasNext() ? CustomField.read(rows) : null;
    }

    /** The fields the role sees in the operation, in their priority order. */
    public CustomFieldCollection getAllCustomFields(Role role, Integer operationId, String language) {
        StatementBundle query = fields(" JOIN CustomFieldCollection c ON c.customFieldId=cf.id"
                + " JOIN RoleOperationCollection r ON r.collectionId=c.collectionId"
                + " WHERE r.roleId=? AND r.operationId=? ORDER BY c.priority, cf.id", language);
        query.addValue(role.getId());
        query.addValue(operationId);
        return read(query);
    }

    public CustomFieldCollection getCustomFieldsWithOperationCollection(Role role, int operationId, String language) {
        return getAllCustomFields(role, operationId, language);
    }

    /** The labels of the fields, in the registered language, by id. */
    public Map<Integer, String> getCustomFieldLabels(List<Integer> customFieldIds) {
        Map<Integer, String> labels = new HashMap<>();
        for (Integer id : customFieldIds) {
            CustomField field = CustomField.getInstance(id);
            if (field != null) {
                labels.put(id, field.getName());
            }
        }
        return labels;
    }

    /** The search operation used for a field of the type when none is chosen (CustomField bundle). */
    public static String getDefaultOperation(String type) {
        return RM.getString("CustomField", "defaultOperation" + type);
    }

    /** Hard facts are the fields the system fills (file name, size, insertion date, ...). */
    public static boolean isHardFact(Integer id) {
        StatementBundle query = new StatementBundle("SELECT hardFact FROM CustomField WHERE id=?");
        query.addValue(id);
        RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query);
        return rows.hasNext() && ((Number) rows.getElement("hardFact")).intValue() != 0;
    }

    private static StatementBundle fields(String rest, String language) {
        StatementBundle query = new StatementBundle(FIELD_COLUMNS + rest);
        query.addValue(language);
        query.addValue(RM.getString("Settings", "defaultLanguage"));
        return query;
    }

    private static CustomFieldCollection read(StatementBundle query) {
        RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query);
        CustomFieldCollection collection = new CustomFieldCollection();
        for (; rows.hasNext(); rows.next()) {
            collection.add(CustomField.read(rows));
        }
        return collection;
    }
}
