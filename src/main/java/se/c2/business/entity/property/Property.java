package se.c2.business.entity.property;

/**
 * A setting or text saved from the application: its key ("Bundle.key"), value, bundle (function)
 * and language.
 */
public class Property {

    private final String propKey;
    private String propValue;
    private String propFunction;
    private String propLanguage;

    public Property(String propKey) {
        this.propKey = propKey;
    }

    public void setPropValue(String propValue) {
        this.propValue = propValue;
    }

    public void setPropFunction(String propFunction) {
        this.propFunction = propFunction;
    }

    public void setPropLanguage(String propLanguage) {
        this.propLanguage = propLanguage;
    }
}
