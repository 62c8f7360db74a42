package se.c2.business.customfieldvalue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import se.c2.business.customfield.CustomField;

/**
 * The values of several fields of one owner, one CustomFieldValue a field, in the order they were set.
 */
public class CustomFieldValueCollection {

    private final Map<Integer, CustomFieldValue> values = new LinkedHashMap<>();

    /** The field gets this one value (none when null), replacing what it held. */
    public void setCustomFieldValue(int customFieldId, String value) {
        List<String> list = new ArrayList<>();
        if (value != null) {
            list.add(value);
        }
        setCustomFieldValue(new CustomFieldValue(CustomField.getInstance(customFieldId), list));
    }

    /** The value's field gets its values, replacing what it held. */
    public void setCustomFieldValue(CustomFieldValue value) {
        values.put(value.getCustomFieldId(), value);
    }

    public Collection<CustomFieldValue> getCustomFieldValues() {
        return values.values();
    }
}
