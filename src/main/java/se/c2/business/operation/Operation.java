package se.c2.business.operation;

/**
 * An operation whose custom fields are chosen per role (a row of Operations: search, preview, index,
 * order), known by its operation id.
 */
public class Operation {

    private final int operationId;

    public Operation(int operationId) {
        this.operationId = operationId;
    }

    public int getOperationId() {
        return operationId;
    }
}
