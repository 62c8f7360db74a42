package se.c2.business.customfield;

import java.util.List;
import java.util.Map;

/**
 * Reads the values of one field from submitted form parameters.
 */
public interface DescriptorPanelBuilder {

    /** The field to read; set before getValues. */
    void setCustomField(CustomField customField);

    /** The field's values in the parameters, as the operation (1 search, 3 index, 17 order) needs them. */
    List<String> getValues(Integer operation, Map<String, String[]> parameters);
}
