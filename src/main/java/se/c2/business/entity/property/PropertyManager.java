package se.c2.business.entity.property;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import se.c2.AirportContext;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;
import se.c2.util.resources.RM;

/**
 * Settings and texts saved in the Property table. A value saved under "Bundle.key" for a language
 * (or "system") is what RM then returns for that bundle, key and language.
 */
public class PropertyManager {

    /** Saves the value (null reads as "") under the key for the language, replacing an earlier one. */
    public void saveOrUpdateProperty(String value, String propKey, String function, String language) {
        StatementBundle save = new StatementBundle("DELETE FROM Property WHERE propKey=? AND propLanguage=?");
        save.addValue(propKey);
        save.addValue(language);
        StatementBundle insert = new StatementBundle("INSERT INTO Property (propKey, propValue, propFunction, propLanguage)"
                + " VALUES (?, ?, ?, ?)");
        insert.addValue(propKey);
        insert.addValue(value);
        insert.addValue(function);
        insert.addValue(language);
        save.merge(insert);
        AirportContext.context().getBroker().executeQuery(save);
        RM.forgetSaved(function);
    }

    /** Takes the role out of the comma-separated list of roles the key holds in the language. */
    public void deleteAndUpdateCSVRole(String role, String propKey, String language) {
        String function = propKey.substring(0, propKey.indexOf('.'));
        String value = RM.getString(function, propKey.substring(function.length() + 1), "", language);
        List<String> roles = new ArrayList<>(Arrays.asList(value.split(",")));
        if (roles.removeAll(Collections.singleton(role))) {
            saveOrUpdateProperty(String.join(",", roles), propKey, function, language);
        }
    }

    /** Deletes the key's saved values in every language. */
    public void getAndDeletePropertyByPropKey(String propKey) {
        StatementBundle delete = new StatementBundle("DELETE FROM Property WHERE propKey=?");
        delete.addValue(propKey);
        AirportContext.context().getBroker().executeQuery(delete);
        RM.forgetSaved(propKey.substring(0, propKey.indexOf('.')));
    }

    /**
     * The texts of a page in the language: for the prefix "Bundle.Page", the bundle's keys that begin
     * with "Page.", by the rest of the key.
     */
    public Map<String, String> getProperties(String language, String prefix) {
        String function = prefix.substring(0, prefix.indexOf('.'));
        String start = prefix.substring(function.length() + 1) + ".";
        Map<String, String> properties = new HashMap<>();
        for (String key : RM.getKeys(function)) {
            if (key.startsWith(start)) {
                properties.put(key.substring(start.length()), RM.getString(function, key, "", language));
            }
        }
        return properties;
    }

    /** The values saved for the bundle in the language, by key without the bundle prefix. */
    public Properties getSavedProperties(String function, String language) {
        StatementBundle query = new StatementBundle("SELECT propKey, propValue FROM Property WHERE propFunction=? AND propLanguage=?");
        query.addValue(function);
        query.addValue(language);
        RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query);
        Properties properties = new Properties();
        for (; rows.hasNext(); rows.next()) {
            String value = (String) rows.getElement("propValue");
            properties.setProperty(((String) rows.getElement("propKey")).substring(function.length() + 1), value == null ? "" : value);
        }
        return properties;
    }
}
