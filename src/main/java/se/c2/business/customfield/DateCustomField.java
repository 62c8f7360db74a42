package se.c2.business.customfield;

import java.util.ArrayList;
import java.util.List;

import se.c2.util.resources.RM;

/**
 * A date field.
 */
public class DateCustomField extends CustomField {

    private static final String[] OPERATIONS = {"Equal", "Before", "After", "Between"};

    /** The search operators of a date, labelled from the CustomField bundle; a new list each call. */
    public List<Operation> getSupportedOperations(String type) {
        List<Operation> operations = new ArrayList<>();
        for (String operation : OPERATIONS) {
            operations.add(new Operation(operation, RM.getString("CustomField", "operation." + operation, operation), true));
        }
        return operations;
    }
}
