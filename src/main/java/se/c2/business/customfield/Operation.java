package se.c2.business.customfield;

/**
 * A search operator offered for a field, such as "Between" for dates.
 */
public class Operation {

    private final String id;
    private final String label;
    private final boolean enabled;

    public Operation(String id, String label, boolean enabled) {
        this.id = id;
        this.label = label;
        this.enabled = enabled;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
