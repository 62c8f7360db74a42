package se.c2.web.htmlbuilder.customfield.htmldescriptorbuilder;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * HTMLFreeDescriptorBuilder. Collects the free text values of a custom field
 * from the request parameters.
 */
public class HTMLFreeDescriptorBuilder extends HTMLDescriptorPanelBuilder {

    /**
     * Parse the HashMap values to get the values of the field
     *
     * @return A list with the values corresponding for each field
     */
    @Override
    public List<String> getValues(Integer operation, Map<String, String[]> hash) {
        String customF = "Free" + "_" + this.customField.getId();
        String[] values = hash.get(customF);
        List<String> aux = new ArrayList<String>();

        if (values != null) {
            for (String value : values) {
                // Null, empty and exactly-two-space values are skipped; other whitespace-only
                // values are kept untrimmed.
                if (!Strings.isNullOrEmpty(value) && !value.equals("  ")) {
                    aux.add(value);
                }
            }
        }

        return aux;
    }
    public List<String> getValues(Integer operation, List<String> keyValues){
        // Holds up to 100 "Free_<id>" entries, each the trimmed second comma-separated part;
        // unused slots stay null and are skipped below.
        String[] values = new String[100];
        //Later if values list changes from 100
        //change this with dynamic list and split with regex
        int valcnt = 0;
        for(String keyValue : keyValues){
           String[] keyval = keyValue.split(",", -1);

            if(keyval[0].equals("Free_" + this.customField.getId())){
                values[valcnt] = keyval[1].trim();
                valcnt++;
            }
        }
        List<String> aux = new ArrayList<String>();
        if (values != null) {
            for (String value : values) {
                if (!Strings.isNullOrEmpty(value) && !value.equals("  ")) {
                    aux.add(value);
                }
            }
        }

        return aux;
    }
}
