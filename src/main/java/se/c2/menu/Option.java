/*
 * One node of the menu tree that MenuBuilder creates. It holds a link to its parent and a child
 * list that the builder fills directly through getChildren. Only code in this package can set its
 * selected flag.
 */
package se.c2.menu;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of a menu: its value (name), label, link and the entries below it.
 */
public class Option {

    private final String value;
    private final String label;
    private final String link;
    /**
     * Null for a top-level entry, because MenuBuilder passes null at level 0.
     */
    private final Option parent;
    private final List<Option> children = new ArrayList<>();
    private boolean selected;

    Option(String value, String label, String link, Option parent) {
        this.value = value;
        this.label = label;
        this.link = link;
        this.parent = parent;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public String getLink() {
        return link;
    }

    public boolean isSelected() {
        return selected;
    }

    void setSelected(boolean selected) {
        this.selected = selected;
    }

    Option getParent() {
        return parent;
    }

    /**
     * Returns the live list, not a copy, so anything added to it becomes a child of this entry.
     */
    List<Option> getChildren() {
        return children;
    }
}
