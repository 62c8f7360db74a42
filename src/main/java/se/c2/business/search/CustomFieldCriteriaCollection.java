/*
 * Collects a search's custom-field criteria in the order they are added. Every overload ends in
 * the form that takes a list and an operation, and a single value is wrapped as a one-element
 * list.
 */
package se.c2.business.search;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.c2.business.customfield.CustomField;
import se.c2.business.customfield.CustomFieldManager;

/**
 * The custom-field criteria of a search, all of which an asset must meet. Without an operation a
 * field's type gives the default one.
 */
public class CustomFieldCriteriaCollection {

    private final List<CustomFieldCriteria> criterias = new ArrayList<>();

    public void addSearchCustomFieldsCriteria(int customFieldId, String value, String operation) {
        addSearchCustomFieldsCriteria(customFieldId, Collections.singletonList(value), operation);
    }

    public void addSearchCustomFieldsCriteria(int customFieldId, List<String> values, String operation) {
        criterias.add(new CustomFieldCriteria(customFieldId, values, operation));
    }

    public void addSearchCustomFieldsCriteria(int customFieldId, String value) {
        addSearchCustomFieldsCriteria(customFieldId, Collections.singletonList(value));
    }

    /**
     * Without an operation, CustomFieldManager picks one from the field's type; an unknown field
     * id gets "" instead.
     */
    public void addSearchCustomFieldsCriteria(int customFieldId, List<String> values) {
        CustomField field = CustomField.getInstance(customFieldId);
        addSearchCustomFieldsCriteria(customFieldId, values,
                field == null ? "" : CustomFieldManager.getDefaultOperation(field.getType()));
    }

    /**
     * Returns the live list, so changes made by callers also change this collection.
     */
    public List<CustomFieldCriteria> getCFCriterias() {
        return criterias;
    }
}
