/*
 * Tests the admin job that edits pick-list values and the custom-field model behind it. The first
 * test drives the web pages as a logged-in admin and checks the returned pages and database rows
 * after each post. The second asks CustomField directly which class each field id yields and which
 * language its labels come from. The third reads the search fields drawn in the left frame and
 * parses request parameters with the builder the factory returns. Tests that call RM.register end
 * with RM.realUnregister.
 */
package se.c2.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import se.c2.business.customfield.CustomField;
import se.c2.business.customfield.DateCustomField;
import se.c2.business.customfield.DescriptorPanelBuilder;
import se.c2.business.customfield.DescriptorPanelBuilderFactory;
import se.c2.business.customfield.DomainCustomField;
import se.c2.business.customfield.NumberCustomField;
import se.c2.util.resources.RM;
import se.c2.web.WebApp.Browser;

/** The admin job that edits pick-list values, and the custom-field model it rests on. */
class DomainValuesTest {

    @Test
    void pickListValuesAreAddedRenamedAndRemoved() {
        Browser browser = WebApp.loggedIn("admin", "admin");
        // The list offers the pick-list fields 101 and 1077 as links to fieldSelected.do, and must
        // not offer field 98.
        String fields = browser.get("editDomainValues.do");
        assertTrue(fields.contains("fieldSelected.do?id=101\">Category<") && fields.contains("id=1077\">Image standard<"), fields);
        assertFalse(fields.contains("id=98\""), "free-text fields are not listed");

        // The selectedValues entry is "new|" followed by code and Swedish text joined by "}"; the
        // query below expects a row with code 'Blue' and Swedish element 'Blå' for field 101.
        String added = browser.post("processEditDomainValues.do", "cfId", "101", "selectedValues", "new|Blue}Blå");
        assertTrue(added.contains("class=\"value\">Blue<"), added);
        assertEquals("Blå", WebApp.value("SELECT element FROM IndexDomain WHERE indexId=101 AND code='Blue' AND language=?", "sv"));
        // The code parameter is URL-encoded: %40 is "@", %7D is "}" and %C3%A5 is "å" in UTF-8, so
        // the server receives "Blue@Blue}Blå" and fills the Swedish text box with "Blå".
        String change = browser.get("changeFieldValue.do?cfId=101&code=Blue%40Blue%7DBl%C3%A5");
        assertTrue(change.contains("name=\"text_sv\" value=\"Blå\""), change);

        // "changed|" carries old code "§" new code, then "}" and the new Swedish text, so Blue
        // becomes Navy and no Blue entry is left on the page.
        String renamed = browser.post("processEditDomainValues.do", "cfId", "101", "selectedValues", "changed|Blue§Navy}Marin");
        assertTrue(renamed.contains("class=\"value\">Navy<") && !renamed.contains(">Blue<"), renamed);

        // An asset value that uses Navy is stored first, so the removal below can be seen to clear
        // stored asset values as well as the list entry.
        WebApp.sql("INSERT INTO AssetFreeCFValue (collectionId, customFieldId, [value]) VALUES (7, 101, ?)", "Navy");
        String removed = browser.post("processEditDomainValues.do", "cfId", "101", "selectedValues", "removed|Blue@Navy");
        assertFalse(removed.contains(">Navy<"), removed);
        assertNull(WebApp.value("SELECT [value] FROM AssetFreeCFValue WHERE customFieldId=101 AND [value]=?", "Navy"));

        // Field id 4242 has no field behind it, so the error page is expected.
        assertTrue(browser.get("fieldSelected.do?id=4242").contains("id=\"error\""));
    }

    @Test
    void fieldTypeChoosesTheClassAndLabelsFallBackToTheDefaultLanguage() {
        WebApp.base();
        RM.register("airport", "sv");
        // The field's type picks the subclass; a free-text field such as 98 gets plain
        // CustomField, and an unknown id such as 4243 gives null.
        assertTrue(CustomField.getInstance(101) instanceof DomainCustomField);
        assertTrue(CustomField.getInstance(92) instanceof DateCustomField);
        assertTrue(CustomField.getInstance(91) instanceof NumberCustomField);
        assertSame(CustomField.class, CustomField.getInstance(98).getClass());
        assertNull(CustomField.getInstance(4243));

        assertEquals("Kategori", CustomField.getInstance(101, "sv").getName());
        // Field 140 has no Swedish label, so the English one is returned.
        assertEquals("EAN", CustomField.getInstance(140, "sv").getName(), "no Swedish label: the English one");
        // MERGE keyed on indexId, code and language inserts or overwrites one English row, so
        // running the test twice leaves a single 'film' row.
        WebApp.sql("MERGE INTO IndexDomain (indexId, code, element, language, priority) KEY (indexId, code, language)"
                + " VALUES (1077, 'film', 'Film', 'en', 4)");
        DomainCustomField standard = (DomainCustomField) CustomField.getInstance(1077, "sv");
        // Asked for Swedish, 'film' falls back to its English element "Film", while 'print' below
        // returns its Swedish element "Tryck".
        assertEquals("Film", standard.getCompleteDomainValues("sv").getElementFromCode("film", "sv").getElement());
        assertEquals("Tryck", standard.getCompleteDomainValues("sv").getElementFromCode("print", "sv").getElement());
        RM.realUnregister();
    }

    @Test
    void searchFieldsAreDrawnByTheirPresentersAndReadByTheirBuilders() throws ReflectiveOperationException {
        String left = WebApp.loggedIn("admin", "admin").get("leftFrame.do");
        // Each field type has its own input: a select named Domain_<id>, a date operation box and
        // a free-text box named Free_<id>.
        assertTrue(left.contains("<select name=\"Domain_101\">") && left.contains("value=\"photo\">Photo<")
                && left.contains("name=\"date_92_Operation\"") && left.contains("name=\"Free_98\""), left);

        RM.register("airport", "en");
        // The factory chooses the builder from the type name "Domain" and the field it reads.
        DescriptorPanelBuilder builder = DescriptorPanelBuilderFactory.getInstance("Domain", CustomField.getInstance(101));
        Map<String, String[]> parameters = new HashMap<>();
        parameters.put("Domain_101", new String[] {"Any"});
        // "Any" is the select's no-choice value, so it yields an empty list and adds no search
        // condition; a real code such as "photo" is returned as its only value.
        assertEquals(List.of(), builder.getValues(1, parameters), "Any means no condition when searching");
        parameters.put("Domain_101", new String[] {"photo"});
        assertEquals(List.of("photo"), builder.getValues(1, parameters));
        RM.realUnregister();
    }
}
