/*
 * Collects the chosen domain values of one custom field from the parameters named "Domain_<id>".
 * Operation 1 drops null, blank and "Any" entries, while operations 3, 16 and 17 drop only empty
 * strings; any other code returns an empty list. The list overload first gathers the matching
 * "key,value" entries into a fixed array of 100 and then applies the same rules by operation.
 */
package se.c2.web.htmlbuilder.customfield.htmldescriptorbuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTMLDomainDescriptorBuilder. Collects the domain values of a custom field
 * from the request parameters, depending on the chosen operation.
 */
public class HTMLDomainDescriptorBuilder extends HTMLDescriptorPanelBuilder {
    private static final Logger logger = LoggerFactory.getLogger(HTMLDomainDescriptorBuilder.class.getName());

    /**
     * Parse the HashMap values to get the values of the field
     *
     * @return A list with the values corresponding for each field
     */
    @Override
    public List<String> getValues(Integer operation, Map<String, String[]> hash) {
        String[] values = hash.get("Domain" + "_" + this.customField.getId());
        // The display type only selects which debug tag is logged, because both branches below
        // filter the entries the same way.
        String typeDisplay = this.customField.getWebCustomField(operation)
                .getDisplayType("Domain");
        List<String> aux = new ArrayList();

        switch (operation) {
            case 1:
                if (values != null) {
                    if (typeDisplay.equals("multipleSelect")) {
                        logger.debug("[DOMAIN.MULTI]");

                        for (int i = 0; i < values.length; i++) {
                            // "Any" counts as no choice, so for example ["Any", "red", " "] yields
                            // ["red"].
                            if ((values[i] != null)
                                    && (!values[i].trim().isEmpty())
                                    && (!values[i].equals("Any"))) {
                                aux.add(values[i]);
                                

                            }
                        }
                    } else {
                        logger.debug("[DOMAIN.SINGLE]");

                        for (int i = 0; i < values.length; i++) {
                            if ((values[i] != null)
                                    && (!values[i].trim().isEmpty())
                                    && (!values[i].equals("Any"))) {
                                aux.add(values[i]);
                                
                            }
                        }
                    }
                }
                break;
            case 3:
            case 16:
            case 17:
                // These operations keep whitespace-only entries and "Any", and remove only entries
                // that are exactly empty.
                if (values != null) {
                    for (int i = 0; i < values.length; i++) {
                        if (!values[i].isEmpty()) {
                            aux.add(values[i]);
                        }
                    }
                }
                break;
        }

        return aux;
    }
    public List<String> getValues(Integer operation, List<String> list){
        // Matching values are stored from index 0 in input order, and every slot after the last
        // match stays null.
        String[] values = new String[100];
        //Later if values list changes from 100
        //change this with dynamic list and split with regex
        int valcnt = 0;
        for(String item : list){
           // The limit of -1 keeps trailing empty strings, so "Domain_7," splits into ["Domain_7",
           // ""] and keyval[1] exists and is empty.
           String[] keyval = item.split(",", -1);

            // Entries that belong to other fields or other kinds are ignored, because the key must
            // match exactly.
            if(keyval[0].equals("Domain_" + this.customField.getId())){
                values[valcnt] = keyval[1].trim();
                valcnt++;
            }
        }
        String typeDisplay = this.customField.getWebCustomField(operation)
                .getDisplayType("Domain");
        List<String> aux = new ArrayList();

        switch (operation) {
            case 1:
                if (values != null) {
                    if (typeDisplay.equals("multipleSelect")) {
                        // The loop visits all 100 slots, and the null test skips the unused ones.
                        for (int i = 0; i < values.length; i++) {
                            if ((values[i] != null)
                                    && (!values[i].trim().isEmpty())
                                    && (!values[i].equals("Any"))) {
                                aux.add(values[i]);
                            }
                        }
                    } else {
                        for (int i = 0; i < values.length; i++) {
                            if ((values[i] != null)
                                    && (!values[i].trim().isEmpty())
                                    && (!values[i].equals("Any"))) {
                                aux.add(values[i]);
                            }
                        }
                    }
                }
                break;
            case 3:
            case 16:
            case 17:
                if (values != null) {
                    for (String value : values) {
                        // Slots are filled contiguously, so the first null marks the end of the
                        // gathered values.
                        if (value == null){
                            break;
                        }
                        if (!value.isEmpty()) {
                            aux.add(value);
                        }
                    }
                }
                break;
        }
        return aux;
    }

}
