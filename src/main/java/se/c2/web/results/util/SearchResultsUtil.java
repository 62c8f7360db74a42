package se.c2.web.results.util;

import java.util.LinkedHashMap;
import java.util.Map;

import se.c2.business.customfield.CustomField;
import se.c2.util.resources.RM;

/**
 * What result lists may be sorted by.
 */
public enum SearchResultsUtil {
    INSTANCE;

    /** The fields of Settings/sortFields (ids, comma-separated) with their labels, in that order. */
    public Map<Integer, String> getSortOptions() {
        Map<Integer, String> options = new LinkedHashMap<>();
        for (String id : RM.getString("Settings", "sortFields", "98,92").split(",")) {
            CustomField field = CustomField.getInstance(Integer.valueOf(id.trim()));
            if (field != null) {
                options.put(field.getId(), field.getName());
            }
        }
        return options;
    }
}
