/*
 * One menu level that callers can iterate over. The constructor copies the given list, so later
 * changes to that list, such as children added to an Option, do not appear here.
 */
package se.c2.menu;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The entries of one menu level.
 */
public class Options implements Iterable<Option> {

    private final List<Option> options;

    Options(List<Option> options) {
        this.options = new ArrayList<>(options);
    }

    public int size() {
        return options.size();
    }

    @Override
    public Iterator<Option> iterator() {
        return options.iterator();
    }
}
