package se.c2.business.customfield;

import java.util.List;

/**
 * The values of a pick-list field.
 */
public interface DomainValues {

    /** Reads the values of the field, shown in the language. */
    void load(int customFieldId, String language);

    /** The values in the loaded language. */
    List<? extends DomainElement> getElements();

    /** The value of this code in the language, or null when the field has no such code. */
    DomainElement getElementFromCode(String code, String language);
}
