package se.c2.business.customfield;

import se.c2.AirportContext;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;
import se.c2.util.cache.Cache;
import se.c2.util.cache.CacheFactory;

/**
 * How a field is shown in one operation: its display type (Select, MultipleSelect, Radio,
 * Checkbox, StandardDate, EditBox, TextArea, Common, Unit, ...).
 */
public class WebCustomField {

    private final Integer customFieldId;
    private final Integer operationId;
    private final String fieldType;
    private final String displayType;

    private WebCustomField(CustomField field, Integer operationId, String displayType) {
        this.customFieldId = field.getId();
        this.operationId = operationId;
        this.fieldType = field.getType();
        this.displayType = displayType;
    }

    static WebCustomField getInstance(CustomField field, Integer operationId) {
        Cache cache = CacheFactory.getCache("WebCustomField");
        String key = field.getId() + "_" + operationId;
        WebCustomField web = (WebCustomField) cache.get(key);
        if (web == null) {
            StatementBundle query = new StatementBundle(
                    "SELECT displayType FROM WebCustomField WHERE customFieldId=? AND operationId=?");
            query.addValue(field.getId());
            query.addValue(operationId);
            RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query);
            web = new WebCustomField(field, operationId, rows.hasNext() ? (String) rows.getElement("displayType") : null);
            cache.put(key, web);
        }
        return web;
    }

    public String getDisplayType() {
        String display = getDisplayType(fieldType);
        return display == null ? "" : display;
    }

    /** The configured display type when the field is of the given type, else null. */
    public String getDisplayType(String type) {
        return type != null && type.equals(fieldType) ? displayType : null;
    }

    /** The INSERT that recreates the field's WebCustomField row; empty when the operation shows no such row. */
    public StatementBundle save() {
        if (displayType == null) {
            return new StatementBundle();
        }
        StatementBundle insert = new StatementBundle("INSERT INTO WebCustomField (customFieldId, operationId, displayType) VALUES (?, ?, ?)");
        insert.addValue(customFieldId);
        insert.addValue(operationId);
        insert.addValue(displayType);
        return insert;
    }
}
