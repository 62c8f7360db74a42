/*
 * Holds custom fields in the order they are added, duplicates included, and gives them out by
 * iteration, as the list itself, or as a new list of their ids.
 */
package se.c2.business.customfield;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An ordered list of custom fields.
 */
public class CustomFieldCollection implements Iterable<CustomField> {

    private final List<CustomField> customFields = new ArrayList<>();

    public void add(CustomField customField) {
        customFields.add(customField);
    }

    public List<CustomField> getCustomFields() {
        // The field's own list is returned, so a caller's changes alter this collection.
        return customFields;
    }

    public List<Integer> getCustomFieldIds() {
        List<Integer> ids = new ArrayList<>();
        for (CustomField customField : customFields) {
            ids.add(customField.getId());
        }
        return ids;
    }

    @Override
    public Iterator<CustomField> iterator() {
        return customFields.iterator();
    }
}
