/*
 * Keeps publications in a list, in the order they were added, and lets callers iterate over them;
 * nothing here removes or sorts them.
 */
package se.c2.business.publication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Publications in the order they were read.
 */
public class PublicationCollection implements Iterable<Publication> {

    private final List<Publication> publications = new ArrayList<>();

    public void add(Publication publication) {
        publications.add(publication);
    }

    public boolean isEmpty() {
        return publications.isEmpty();
    }

    @Override
    public Iterator<Publication> iterator() {
        return publications.iterator();
    }
}
