package se.c2.business.customfield;

/**
 * A metadata field that assets carry, with its label in one language.
 */
public class CustomField {

    private final int id;
    private final String label;
    private final String type;

    public CustomField(int id, String label, String type) {
        this.id = id;
        this.label = label;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getType() {
        return type;
    }
}
