package se.c2.web.htmlbuilder.customfield.htmldescriptorbuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * HTMLNumberDescriptorBuilder. Collects the number values of a custom field
 * from the request parameters.
 */
public class HTMLNumberDescriptorBuilder extends HTMLDescriptorPanelBuilder {

    /**
     * Parse the HashMap values to get the values of the field
     *
     * @return A list with the values corresponding for each field
     */
    @Override
    public List<String> getValues(Integer operation, Map<String, String[]> hash) {
        String[] values = hash.get("Number" + "_" + this.customField.getId());
        
        List<String> aux = new ArrayList();

        if (values != null) {
            for (String value : values) {
                // Null and whitespace-only values are skipped; kept values are not trimmed.
                if ((value != null) && (!value.trim().isEmpty())) {
                    aux.add(value);
                }
            }
        }

        return aux;
    }
    public List<String> getValues(Integer operation, List<String> list){
        // Holds up to 100 "Number_<id>" entries in input order, each the trimmed second
        // comma-separated part; unused slots stay null.
        String[] values = new String[100];
        //Later if values list changes from 100
        //change this with dynamic list and split with regex
        int valcnt = 0;
        for(String item : list){
           String[] keyval = item.split(",", -1);

            if(keyval[0].equals("Number_" + this.customField.getId())){
                values[valcnt] = keyval[1].trim();
                valcnt++;
            }
        }

        
        List<String> aux = new ArrayList();
        if(values != null){
            for(String value : values){
                // Filled slots are contiguous, so the first null ends the list.
                if(value == null){
                    break;
                }
                if (!value.trim().isEmpty()) {
                    aux.add(value);
                }
            }
        }

        return aux;
    }
}
