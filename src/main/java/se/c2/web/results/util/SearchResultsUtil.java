package se.c2.web.results.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import se.c2.AirportContext;
import se.c2.util.resources.RM;

/**
 * The fields result lists may be sorted by (GUI_Search/sortOptions, ids in the order offered).
 */
public enum SearchResultsUtil {
    INSTANCE;

    /** The sort fields' labels by field id, in the order offered. */
    public Map<Integer, String> getSortOptions() {
        List<Integer> ids = new ArrayList<>();
        for (String id : RM.getString("GUI_Search", "sortOptions").split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(Integer.valueOf(id.trim()));
            }
        }
        Map<Integer, String> labels = AirportContext.context().getCustomFieldManager().getCustomFieldLabels(ids);
        Map<Integer, String> options = new LinkedHashMap<>();
        for (Integer id : ids) {
            options.put(id, labels.get(id));
        }
        return options;
    }
}
