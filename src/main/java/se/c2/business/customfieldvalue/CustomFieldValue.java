package se.c2.business.customfieldvalue;

import java.util.ArrayList;
import java.util.List;

import se.c2.business.customfield.CustomField;
import se.c2.business.customfield.DomainCustomField;
import se.c2.business.customfield.DomainElement;
import se.c2.data.access.StatementBundle;
import se.c2.util.resources.RM;

/**
 * The values one asset holds in one field, as stored: pick-list codes, dates as "yyyy-MM-dd HH:mm:ss", text.
 */
public class CustomFieldValue {

    private final CustomField customField;
    private final List<String> values;
    private int collectionId;

    public CustomFieldValue(CustomField customField, List<String> values) {
        this.customField = customField;
        this.values = values;
    }

    /** The values stored in the field collection (AssetCFCollection.collectionId). */
    public CustomFieldValue(CustomField customField, List<String> values, int collectionId) {
        this(customField, values);
        this.collectionId = collectionId;
    }

    public CustomField getCustomField() {
        return customField;
    }

    public Integer getCustomFieldId() {
        return customField.getId();
    }

    public List<String> getAllCustomFieldValues() {
        return values;
    }

    /** The values as shown: a pick-list code becomes its text in the registered language. */
    public List<String> getAllCustomFieldValuesForList() {
        List<String> shown = new ArrayList<>();
        for (String value : values) {
            if (customField instanceof DomainCustomField) {
                DomainElement element = ((DomainCustomField) customField).getDomainValues()
                        .getElementFromCode(value, RM.getLanguage());
                shown.add(element == null ? value : element.getElement());
            } else {
                shown.add(value);
            }
        }
        return shown;
    }

    /** The first value as shown, or null when there is none. */
    public String getCustomFieldValueForList() {
        List<String> shown = getAllCustomFieldValuesForList();
        return shown.isEmpty() ? null : shown.get(0);
    }

    /** The INSERTs that store the values in their field collection (date fields' in AssetDateCFValue). */
    public StatementBundle save() {
        StatementBundle inserts = new StatementBundle();
        String table = "Date".equals(customField.getType()) ? "AssetDateCFValue" : "AssetFreeCFValue";
        for (String value : values) {
            StatementBundle insert = new StatementBundle("INSERT INTO " + table + " (collectionId, customFieldId, [value]) VALUES (?, ?, ?)");
            insert.addValue(collectionId);
            insert.addValue(getCustomFieldId());
            insert.addValue(value);
            inserts.merge(insert);
        }
        return inserts;
    }
}
