/*
 * Runs one query per call and wraps each operationId in an Operation. Nothing is cached, so each
 * call reads the table again.
 */
package se.c2.business.operation;

import java.util.ArrayList;
import java.util.List;

import se.c2.AirportContext;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;

/**
 * Reads the operations (Operations table).
 */
public final class OperationManager {

    private OperationManager() {
    }

    /** Every operation, in operation id order. */
    public static List<Operation> getOperations() {
        List<Operation> operations = new ArrayList<>();
        RowSet rows = AirportContext.context().getBroker()
                .executeRetrieveQuery(new StatementBundle("SELECT operationId FROM Operations ORDER BY operationId"));
        for (; rows.hasNext(); rows.next()) {
            // The value is read as a Number so that any numeric column type converts to int.
            operations.add(new Operation(((Number) rows.getElement("operationId")).intValue()));
        }
        return operations;
    }
}
