package se.c2.business.genericcfcollectionlink;

import java.util.ArrayList;
import java.util.Collection;

import se.c2.business.customfieldvalue.CustomFieldValue;
import se.c2.business.customfieldvalue.CustomFieldValueCollection;

/**
 * The custom-field values held for one entity.
 */
public class GenericCFCollectionLink {

    private final CustomFieldValueCollection customFieldValues = new CustomFieldValueCollection();

    public CustomFieldValueCollection getCustomFieldValues() {
        return customFieldValues;
    }

    /** Every value of the entity, one per field: here those held. */
    public Collection<CustomFieldValue> getAllCustomFieldValues() {
        Collection<CustomFieldValue> values = new ArrayList<>();
        customFieldValues.forEach(values::add);
        return values;
    }
}
