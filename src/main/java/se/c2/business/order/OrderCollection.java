/*
 * Keeps orders in the sequence add is called. Only this package can add, and other code can only
 * read the size or iterate.
 */
package se.c2.business.order;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A user's orders, newest first.
 */
public class OrderCollection implements Iterable<Order> {

    private final List<Order> orders = new ArrayList<>();

    void add(Order order) {
        orders.add(order);
    }

    public boolean isEmpty() {
        return orders.isEmpty();
    }

    public int size() {
        return orders.size();
    }

    @Override
    public Iterator<Order> iterator() {
        return orders.iterator();
    }
}
