/*
 * Builds orders, stores them with their asset rows and custom-field values, and reads them back.
 * createOrder only makes the object, reusing the id and folder of a stored order; saveOrder then
 * writes it, inserting a new Orders row or updating the existing one and replacing all its child
 * rows. Reads go through toOrder, which runs one query on OrderAsset and one on OrderCFValue for
 * each order. Every statement reaches the database through the broker held by AirportContext.
 */
package se.c2.business.order;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.entity.user.User;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;
import se.c2.data.implementation.PersistenceBroker;

/**
 * Stores orders in the tables Orders, OrderAsset (the assets with their formats) and OrderCFValue
 * (the custom-order field values).
 */
public class OrderManager {

    private static final Logger logger = LoggerFactory.getLogger(OrderManager.class);

    /** A new order, or with an order id the changed contents of that order. */
    public Order createOrder(String orderId, String orderType, String propertiesFile,
            Map<Integer, List<String>> customFieldValues, List<Map<String, String>> params, User user) {
        // A non-numeric orderId throws NumberFormatException here, and nothing catches it. An id
        // with no stored order gives null, so the result is treated as a new order, with a null id
        // and a fresh folder.
        Order old = orderId == null ? null : getOrder(Integer.valueOf(orderId));
        // A new folder name is a random UUID with its hyphens removed, 32 hex characters; a
        // changed order keeps its old folder.
        String folder = old != null ? old.getFolder() : UUID.randomUUID().toString().replace("-", "");
        // Nothing is stored here; the caller passes the result to saveOrder.
        return new Order(old != null ? old.getOrderId() : null, user.getLogin(), orderType, propertiesFile, folder, params,
                customFieldValues);
    }

    /** Stores the order; "-1" when it was stored, else the code of the error. */
    public String saveOrder(Order order) {
        PersistenceBroker broker = AirportContext.context().getBroker();
        try {
            StatementBundle rows = new StatementBundle();
            // A new order's Orders row is inserted on its own and run at once, so the generated id
            // is on the order before the child rows below use it.
            if (order.getOrderId() == null) {
                StatementBundle insert = new StatementBundle("INSERT INTO Orders (login, name, orderType, propertiesFile,"
                        + " folder, status, created) VALUES (?, ?, ?, ?, ?, ?, ?)");
                insert.addValue(order.getLogin());
                insert.addValue(order.getName());
                insert.addValue(order.getOrderType());
                insert.addValue(order.getPropertiesFile());
                insert.addValue(order.getFolder());
                insert.addValue(order.getStatus());
                insert.addValue(order.getCreated().getTime());
                order.setOrderId(broker.executeInsert(insert));
            } else {
                // An existing order has only its name and status updated; its asset and
                // custom-field rows are deleted and written again below, so the stored rows match
                // the order's current lists exactly.
                rows.merge(statement("UPDATE Orders SET name=?, status=? WHERE orderId=?", order.getName(),
                        order.getStatus(), order.getOrderId()));
                rows.merge(statement("DELETE FROM OrderAsset WHERE orderId=?", order.getOrderId()));
                rows.merge(statement("DELETE FROM OrderCFValue WHERE orderId=?", order.getOrderId()));
            }
            for (Map<String, String> param : order.getTransformParams()) {
                // A missing or non-numeric assetId throws NumberFormatException, which the catch
                // below turns into errorSaveOrder.
                rows.merge(statement("INSERT INTO OrderAsset (orderId, assetId, fileFormat, fileName) VALUES (?, ?, ?, ?)",
                        order.getOrderId(), Integer.valueOf(param.get("assetId")), param.get("fileFormat"),
                        param.get("fileName")));
            }
            for (Map.Entry<Integer, List<String>> field : order.getCustomFieldValues().entrySet()) {
                for (String value : field.getValue()) {
                    rows.merge(statement("INSERT INTO OrderCFValue (orderId, customFieldId, [value]) VALUES (?, ?, ?)",
                            order.getOrderId(), field.getKey(), value));
                }
            }
            // The bundle can be empty only for a new order with no assets and no field values;
            // then only the insert above has run.
            if (!rows.isEmpty()) {
                broker.executeQuery(rows);
            }
            return "-1";
        } catch (RuntimeException e) {
            logger.error("Order not stored", e);
            return "errorSaveOrder";
        }
    }

    /** The order, or null when there is none of this id. */
    public Order getOrder(Integer orderId) {
        RowSet rows = AirportContext.context().getBroker()
                .executeRetrieveQuery(statement("SELECT * FROM Orders WHERE orderId=?", orderId));
        return rows.hasNext() ? toOrder(rows) : null;
    }

    /** The orders of the user, newest first. */
    public OrderCollection getOrderCollection(String login) {
        OrderCollection orders = new OrderCollection();
        StatementBundle query = statement("SELECT * FROM Orders WHERE login=? ORDER BY orderId DESC", login);
        for (RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query); rows.hasNext(); rows.next()) {
            orders.add(toOrder(rows));
        }
        return orders;
    }

    public boolean orderContainsAsset(int assetId, Integer orderId) {
        // True when at least one OrderAsset row pairs the asset with the order.
        return AirportContext.context().getBroker().executeRetrieveQuery(
                statement("SELECT assetId FROM OrderAsset WHERE assetId=? AND orderId=?", assetId, orderId)).hasNext();
    }

    /** Marks the order InQueue, ZipReady or Failed. */
    void setStatus(Order order, String status) {
        order.setStatus(status);
        AirportContext.context().getBroker().executeQuery(statement("UPDATE Orders SET status=? WHERE orderId=?", status,
                order.getOrderId()));
    }

    /**
     * Binds the values in order: an Integer goes through the Integer overload and anything else is
     * cast to String, so null is bound as a String and any other type, such as a Long, throws
     * ClassCastException.
     */
    private static StatementBundle statement(String sql, Object... values) {
        StatementBundle statement = new StatementBundle(sql);
        for (Object value : values) {
            if (value instanceof Integer) {
                statement.addValue((Integer) value);
            } else {
                statement.addValue((String) value);
            }
        }
        return statement;
    }

    private Order toOrder(RowSet row) {
        Integer orderId = (Integer) row.getElement("orderId");
        List<Map<String, String>> params = new ArrayList<>();
        StatementBundle assets = statement("SELECT * FROM OrderAsset WHERE orderId=?", orderId);
        for (RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(assets); rows.hasNext(); rows.next()) {
            Map<String, String> param = new HashMap<>();
            param.put("assetId", String.valueOf(rows.getElement("assetId")));
            param.put("fileFormat", (String) rows.getElement("fileFormat"));
            param.put("fileName", (String) rows.getElement("fileName"));
            params.add(param);
        }
        // A LinkedHashMap keeps field ids in the order the rows come back, and computeIfAbsent
        // groups the values by field: rows (7,a), (7,b), (9,c) give {7=[a, b], 9=[c]}.
        Map<Integer, List<String>> values = new LinkedHashMap<>();
        StatementBundle fields = statement("SELECT * FROM OrderCFValue WHERE orderId=?", orderId);
        for (RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(fields); rows.hasNext(); rows.next()) {
            values.computeIfAbsent((Integer) rows.getElement("customFieldId"), k -> new ArrayList<>())
                    .add((String) rows.getElement("value"));
        }
        Order order = new Order(orderId, (String) row.getElement("login"), (String) row.getElement("orderType"),
                (String) row.getElement("propertiesFile"), (String) row.getElement("folder"), params, values);
        // Name, status and creation time are not constructor arguments, so they are set afterwards
        // from the same row; created must come back as a Long.
        order.setName((String) row.getElement("name"));
        order.setStatus((String) row.getElement("status"));
        order.setCreated((Long) row.getElement("created"));
        return order;
    }
}
