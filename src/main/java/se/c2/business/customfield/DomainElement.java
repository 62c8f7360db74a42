package se.c2.business.customfield;

/**
 * One value of a pick-list field: its code and its text in one language.
 */
public class DomainElement {

    private final String code;
    private final String element;
    private final Integer priority;

    public DomainElement(String code, String element, Integer priority) {
        this.code = code;
        this.element = element;
        this.priority = priority;
    }

    public String getCode() {
        return code;
    }

    public String getElement() {
        return element;
    }

    public Integer getPriority() {
        return priority;
    }
}
