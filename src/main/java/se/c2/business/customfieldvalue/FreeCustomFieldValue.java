/*
 * Adds nothing to CustomFieldValue; it only passes the field and its values to the parent
 * constructor.
 */
package se.c2.business.customfieldvalue;

import java.util.List;

import se.c2.business.customfield.CustomField;

/**
 * The values of a free-text field.
 */
public class FreeCustomFieldValue extends CustomFieldValue {

    public FreeCustomFieldValue(CustomField customField, List<String> values) {
        super(customField, values);
    }
}
