package se.c2.business.customfield;

import se.c2.util.resources.RM;

/**
 * A pick-list field. Its values are held by the DomainValues class that its domain name names.
 */
public class DomainCustomField extends CustomField {

    private String domainName = ElementCollection.class.getName();
    private DomainValues domainValues;

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    /** The values in the registered language, read once per field instance. */
    public DomainValues getDomainValues() {
        if (domainValues == null) {
            domainValues = getDomainValuesInstance(getId(), getCodeValuesInstance(), RM.getLanguage());
        }
        return domainValues;
    }

    /** Null makes the next getDomainValues read the values again. */
    public void setDomainValues(DomainValues domainValues) {
        this.domainValues = domainValues;
    }

    /** All values of the field, read now, shown in the language (the registered one when null). */
    public DomainValues getCompleteDomainValues(String language) {
        return getDomainValuesInstance(getId(), getCodeValuesInstance(), language == null ? RM.getLanguage() : language);
    }

    /** The code of the value shown as this text in the registered language, or null. */
    public String getCode(String element) {
        for (DomainElement value : getDomainValues().getElements()) {
            if (value.getElement().equals(element)) {
                return value.getCode();
            }
        }
        return null;
    }

    /** A new, empty holder of the class the domain name names. */
    public DomainValues getCodeValuesInstance() {
        try {
            return (DomainValues) Class.forName(domainName).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(domainName, e);
        }
    }

    /** Fills the holder with the values of the field, shown in the language. */
    public static DomainValues getDomainValuesInstance(int customFieldId, DomainValues values, String language) {
        values.load(customFieldId, language);
        return values;
    }
}
