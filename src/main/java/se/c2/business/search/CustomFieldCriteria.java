package se.c2.business.search;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.c2.business.customfield.CustomField;

/**
 * Values searched for in one custom field, with the operation: "Equals" matches a text exactly,
 * other operations find it within the values; pick-list values are codes, any one of which
 * matches; dates ("y@m@d", or "from|to" followed by "#" for "Between") are compared by day with
 * "Equal", "Before", "After" or "Between". Blank values, and dates that are none, search nothing.
 */
public class CustomFieldCriteria extends Criteria {

    private static final String EQUALS = "Equals";

    private final int customFieldId;
    private final List<String> values;
    private final String operation;

    public CustomFieldCriteria(int customFieldId, String value, String operation) {
        this(customFieldId, Collections.singletonList(value), operation);
    }

    public CustomFieldCriteria(int customFieldId, List<String> values, String operation) {
        this.customFieldId = customFieldId;
        this.values = values;
        this.operation = operation == null ? "" : operation;
    }

    public int getCustomFieldId() {
        return customFieldId;
    }

    public List<String> getCfValueST() {
        return values;
    }

    /** The field, of the class its type names. */
    public CustomField getCustomField() {
        return CustomField.getInstance(customFieldId);
    }

    @Override
    String toSql(List<Object> sqlValues) {
        List<String> given = new ArrayList<>();
        for (String value : values) {
            if (value != null && !value.trim().isEmpty() && !"#".equals(value)) {
                given.add(value.trim());
            }
        }
        if (given.isEmpty()) {
            return "";
        }
        CustomField field = getCustomField();
        String type = field == null ? "" : field.getType();
        if ("Date".equals(type)) {
            List<Object> days = new ArrayList<>();
            String condition;
            try {
                condition = dates(given.get(0), days);
            } catch (RuntimeException notADate) {
                return "";
            }
            sqlValues.add(customFieldId);
            sqlValues.addAll(days);
            return in(valuesOf("AssetDateCFValue", condition));
        }
        sqlValues.add(customFieldId);
        if ("Free".equals(type) && !EQUALS.equals(operation)) {
            List<String> likes = new ArrayList<>();
            for (String value : given) {
                sqlValues.add("%" + value.replace('*', '%') + "%");
                likes.add("UPPER(v.[value]) LIKE UPPER(?)");
            }
            return in(valuesOf("AssetFreeCFValue", String.join(" OR ", likes)));
        }
        sqlValues.addAll(given);
        return in(valuesOf("AssetFreeCFValue", "v.[value] IN (" + marks(given.size()) + ")"));
    }

    /** The condition on a date value: by day, the operation's or (for "from|to") a range. */
    private String dates(String value, List<Object> sqlValues) {
        String[] range = (value.endsWith("#") ? value.substring(0, value.length() - 1) : value).split("\\|");
        LocalDate from = day(range[0]);
        LocalDate to = day(range[range.length - 1]);
        switch (range.length > 1 ? "Between" : operation) {
            case "Before":
                sqlValues.add(from.toString());
                return "v.[value] < ?";
            case "After":
                sqlValues.add(to.plusDays(1).toString());
                return "v.[value] >= ?";
            default:
                sqlValues.add(from.toString());
                sqlValues.add(to.plusDays(1).toString());
                return "v.[value] >= ? AND v.[value] < ?";
        }
    }

    /** "2026@1@15" as a day. */
    private static LocalDate day(String value) {
        String[] parts = value.split("@");
        return LocalDate.of(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
                Integer.parseInt(parts[2].trim()));
    }
}
