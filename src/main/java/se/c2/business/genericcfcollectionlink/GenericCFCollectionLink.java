package se.c2.business.genericcfcollectionlink;

import java.util.Collection;

import se.c2.business.customfieldvalue.CustomFieldValue;
import se.c2.business.customfieldvalue.CustomFieldValueCollection;

/**
 * The link between an owner and the collection of its custom-field values.
 */
public class GenericCFCollectionLink {

    private final CustomFieldValueCollection customFieldValues = new CustomFieldValueCollection();

    public CustomFieldValueCollection getCustomFieldValues() {
        return customFieldValues;
    }

    public Collection<CustomFieldValue> getAllCustomFieldValues() {
        return customFieldValues.getCustomFieldValues();
    }
}
