/*
 * Loads a field's pick-list rows into a map from code to texts by language, then picks one text
 * per code for a language. load must run first: it replaces earlier contents and fixes the
 * language getElements uses.
 */
package se.c2.business.customfield;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import se.c2.AirportContext;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;
import se.c2.util.resources.RM;

/**
 * Pick-list values kept in the IndexDomain table, one row per code and language. A code without
 * text in a language shows its text in the default language, else its first text.
 */
public class ElementCollection implements DomainValues {

    /**
     * Insertion order keeps codes in the query's priority-then-code order and each code's texts in
     * language order.
     */
    private final Map<String, Map<String, DomainElement>> byCode = new LinkedHashMap<>();
    private String language;

    @Override
    public void load(int customFieldId, String language) {
        this.language = language;
        byCode.clear();
        StatementBundle query = new StatementBundle("SELECT code, element, language, priority FROM IndexDomain"
                + " WHERE indexId=? ORDER BY priority, code, language");
        query.addValue(customFieldId);
        RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query);
        for (; rows.hasNext(); rows.next()) {
            Number priority = (Number) rows.getElement("priority");
            DomainElement element = new DomainElement((String) rows.getElement("code"), (String) rows.getElement("element"),
                    priority == null ? null : priority.intValue());
            // A repeated row for a code and language overwrites the earlier one; a code's inner
            // map is made on its first row, so it is never empty.
            byCode.computeIfAbsent(element.getCode(), code -> new LinkedHashMap<>()).put((String) rows.getElement("language"), element);
        }
    }

    @Override
    public List<DomainElement> getElements() {
        List<DomainElement> elements = new ArrayList<>();
        for (String code : byCode.keySet()) {
            elements.add(getElementFromCode(code, language));
        }
        return elements;
    }

    @Override
    public DomainElement getElementFromCode(String code, String language) {
        Map<String, DomainElement> texts = byCode.get(code);
        if (texts == null) {
            return null;
        }
        DomainElement element = texts.get(language);
        if (element == null) {
            element = texts.get(RM.getString("Settings", "defaultLanguage"));
        }
        // The text in the asked language is used first, then the one in the default-language
        // setting, then the code's first loaded text. For example, a code with only "sv" and "en"
        // rows, asked in "de" with "en" as the default, gives the "en" text.
        return element != null ? element : texts.values().iterator().next();
    }
}
