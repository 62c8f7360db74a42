package se.c2.business.genericcfcollectionlink;

import se.c2.business.customfieldvalue.CustomFieldValueCollection;

/**
 * The custom-field values held for one entity.
 */
public class GenericCFCollectionLink {

    private final CustomFieldValueCollection customFieldValues = new CustomFieldValueCollection();

    public CustomFieldValueCollection getCustomFieldValues() {
        return customFieldValues;
    }
}
