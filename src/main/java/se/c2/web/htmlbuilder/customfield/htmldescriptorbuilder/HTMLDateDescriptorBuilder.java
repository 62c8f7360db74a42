/*
 * Turns the parameters of one date custom field into search or index values. The operation code
 * picks the path: 1 reads a comparison operation and one or two dates that share a format, and 3
 * parses a single date into its SWDate text. The list overload rebuilds a parameter map from
 * "key,value" strings so that both inputs go through the same private helpers. The custom field
 * must be set before getValues, because every parameter key includes its id.
 */
package se.c2.web.htmlbuilder.customfield.htmldescriptorbuilder;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.business.customfield.CustomField;
import se.c2.business.util.SWDate;
import se.c2.web.util.DateUtils;

/**
 * HTMLDateDescriptorBuilder. Collects the date values of a custom field
 * from the request parameters, depending on the chosen operation.
 */
public class HTMLDateDescriptorBuilder extends HTMLDescriptorPanelBuilder {
    private static final Logger logger = LoggerFactory.getLogger(HTMLDateDescriptorBuilder.class.getName());

    /**
     * Constructor.
     */
    public HTMLDateDescriptorBuilder () {

    }

    @Override
    public void setCustomField(CustomField customField){
        this.customField = customField;
    }

    /**
     * Parse the HashMap values to get the values of the field
     *
     * @return A list with the values corresponding for each field
     */
    @Override
    public List<String> getValues(Integer operation, Map<String, String[]> hash) {
        // Any operation code other than 1 or 3 leaves this list empty.
        List<String> results = new ArrayList<String>();


        logger.debug("in getValues with customfield id = " + this.customField.getId());

        switch (operation) {
            case 1:
                if (hash.containsKey("date_" + this.customField.getId() + "_Operation")) {
                    String oper = (hash.get("date_" + this.customField.getId() + "_Operation"))[0];
                    String[] s = getValuesFromSearch(hash, oper);
                    results.addAll(Arrays.asList(s));
                } else  {
                    // Without an operation parameter the caller still gets exactly one entry, an
                    // empty string.
                    results.add("");
                }

                break;
            case 3:
                String value =  getValueFromIndex(hash);

                // A missing, blank or unparsable index date gives an empty list instead of an
                // empty string.
                if (value != null && !value.isEmpty()) {
                    results.add(value);
                }
                break;
            default:
                break;
        }

        return results;
    }

    /**
     * Same as above, but reads "key,value" entries from a list.
     */
    public List<String> getValues(Integer operation, List<String> list) {
        List<String> results = new ArrayList<String>();
        // Each entry is split at commas and only the first two pieces are kept, so
        // "date0_7,12/03/2020" becomes key "date0_7" with value "12/03/2020", and an entry with no
        // comma gets an empty value.
        Map hash = new HashMap();
        for(String list1 : list ){
            String[] keyval = list1.split(",");
            hash.put(keyval[0], new String[]{keyval.length > 1 ? keyval[1].trim() : ""});
        }
        switch (operation) {
            case 1:
                String[] operParam = (String[])hash.get("date_" + this.customField.getId() + "_Operation");
                // A missing operation becomes "", which makes getValuesFromSearch return {""}, the
                // same single empty entry that the map overload produces.
                String oper = operParam != null ? operParam[0] : "";
                String[] s = getValuesFromSearch(hash, oper);
                results.addAll(Arrays.asList(s));
                break;
            case 3:
                String value =  getValueFromIndex(hash);
                if (!Strings.isNullOrEmpty(value)) {
                    results.add(   value);
                }
                break;
            default:
                break;
        }

        return results;
    }


    /**
     * "Between" reads two dates from the keys "date0_<id>" and "date1_<id>", and any other
     * non-empty operation reads only "date0_<id>". Every date uses the field's "date_format_<id>"
     * parameter.
     */
    private String[] getValuesFromSearch(Map<String, String[]> hash, String operation){
        String name = "date";
        String[] values;
        String[] dates;
        String[] format;
        int fields = 1;

        if (operation.equals("Between")) {
            fields = 2;
        } else if (operation.isEmpty()) {
            return new String[]{""};
        }

        values = new String[fields];
        dates = new String[fields];
        format = new String[fields];

        for (int i = 0; i < fields; i++) {
            dates[i] = (hash.get(name + i + "_" + this.customField.getId()))[0];
            format[i] = (hash.get("date_format_" + this.customField.getId()))[0];

            // A blank date or format leaves that slot null.
            if (StringUtils.isNotBlank(dates[i]) && StringUtils.isNotBlank(format[i])) {
                String[] dateParts = DateUtils.parseDateToDateParts(dates[i], format[i]);
                if (dateParts != null) {   
                    // The three parts returned by DateUtils are joined with "@" in the order they
                    // are returned.
                    values[i] = dateParts[0] + "@" + dateParts[1] + "@" + dateParts[2];
                } else {
                    logger.warn("Unknown format: " + format[i] + ", not able to parse date: " + dates[i]);
                }
            }
        }

        // A range is folded into slot 0 as "first|second" and slot 1 becomes "#", so values ["A",
        // "B"] end up as ["A|B", "#"].
        if (fields > 1) {
            values[0] = values[0] + "|" + values[1];
            values[1] = "#";
        }

        return values;
    }

    /**
     * Reads the single date "date_<id>". Its format comes from the shared key "date_format", not
     * from a per-field key. Returns null when the date parameter is missing, blank or cannot be
     * parsed.
     */
    private String getValueFromIndex(Map<String, String[]> hash){
        String name = "date";
        String result = null;
        if (hash.get(name + "_" + this.customField.getId()) == null)   {
            return result;
        }

        String date = (hash.get(name + "_" + this.customField.getId()))[0];
        String format = (hash.get("date_format"))[0];


        if (StringUtils.isNotBlank(date) && StringUtils.isNotBlank(format)) {
            SWDate d = DateUtils.parseDate(date, format);
            if (d != null) {
                result = d.toString();
            } else {
                logger.warn("Unknown format: " + format + ", not able to parse date: " + date);
            }
        }

        return result;
    }
}
