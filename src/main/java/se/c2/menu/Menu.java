package se.c2.menu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A tree of menu entries with one selected path.
 */
public class Menu {

    private final List<Option> top;

    Menu(List<Option> top) {
        this.top = top;
    }

    /** Level 0 is the top; a deeper level holds the entries below the selected one of the level above. */
    public Options getOptionsForLevel(int level) {
        List<Option> options = top;
        for (int i = 0; i < level; i++) {
            Option selected = null;
            for (Option option : options) {
                if (option.isSelected()) {
                    selected = option;
                }
            }
            options = selected == null ? Collections.<Option>emptyList() : selected.getChildren();
        }
        return new Options(options);
    }

    /** Selects the entry of this value and the entries above it; all others are unselected. */
    public void setOption(String value) {
        List<Option> all = new ArrayList<>();
        collect(top, all);
        Option found = null;
        for (Option option : all) {
            option.setSelected(false);
            if (option.getValue().equals(value)) {
                found = option;
            }
        }
        for (Option option = found; option != null; option = option.getParent()) {
            option.setSelected(true);
        }
    }

    private static void collect(List<Option> options, List<Option> all) {
        for (Option option : options) {
            all.add(option);
            collect(option.getChildren(), all);
        }
    }
}
