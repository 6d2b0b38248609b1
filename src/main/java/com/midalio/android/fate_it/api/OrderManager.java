/*
 * Keeps one in-memory list of order strings for the process. addOrder ignores a value that is
 * already present, and removeOrder drops the first equal entry. getOrderList returns the live
 * list, so callers see later changes and can change it themselves.
 */
package com.midalio.android.fate_it.api;

import java.util.ArrayList;
import java.util.List;

/** The pending dispatch ("pai") orders, added and removed by the order push messages 22 and 23. */
public class OrderManager {
    private static OrderManager instance;

    private final List<String> orders = new ArrayList<>();

    public static synchronized OrderManager getInstance() {
        if (instance == null) {
            instance = new OrderManager();
        }
        return instance;
    }

    public List<String> getOrderList() {
        return orders;
    }

    public void addOrder(String order) {
        if (!orders.contains(order)) {
            orders.add(order);
        }
    }

    public void removeOrder(String order) {
        orders.remove(order);
    }
}
