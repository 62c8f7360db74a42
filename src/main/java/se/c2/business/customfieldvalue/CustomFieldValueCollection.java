/*
 * Keeps one value object per field id, in the order the fields were first set. Setting a field
 * again replaces its values but keeps its place, because a LinkedHashMap put on an existing key
 * does not reorder it.
 */
package se.c2.business.customfieldvalue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import se.c2.business.customfield.CustomField;

/**
 * The values of several fields, one CustomFieldValue per field; setting a field again replaces its values.
 */
public class CustomFieldValueCollection implements Iterable<CustomFieldValue> {

    private final Map<Integer, CustomFieldValue> values = new LinkedHashMap<>();

    public void setCustomFieldValue(int customFieldId, String value) {
        // Wraps the text in a mutable one-element list and looks the field up by its id.
        setCustomFieldValue(new CustomFieldValue(CustomField.getInstance(customFieldId),
                new ArrayList<>(Collections.singletonList(value))));
    }

    public void setCustomFieldValue(CustomFieldValue value) {
        values.put(value.getCustomFieldId(), value);
    }

    @Override
    public Iterator<CustomFieldValue> iterator() {
        return values.values().iterator();
    }
}
