/*
 * Prepares request attributes for a free-text custom field in four views: edit form, preview,
 * search and asset permission. Each method reads the field, or a wrapper holding the field and its
 * stored values, from the "customField" request attribute. It then replaces or adds attributes
 * such as "customField", "value", "values" and "display" for the page to render. Preview and
 * search hide a field whose name ends in "(en)" when the language is "sv", and one ending in
 * "(sv)" otherwise. The edit form also stores comma-separated suggestions per field id, and the
 * permission view reads label, spacing and length settings from the "CustomField" resources keyed
 * by operation id.
 */
package se.c2.web.customfields.display;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import se.c2.business.customfield.CustomField;
import se.c2.business.customfieldvalue.CustomFieldValue;
import se.c2.business.customfieldvalue.FreeCustomFieldValue;
import se.c2.util.resources.RM;
import se.c2.web.servlet.RequestAutoComplete;
import se.c2.web.util.ServletManager;

public class FreeEditBox implements CustomFieldPresenter {

    @Override
    public void prepareIndex(HttpServletRequest request, HttpServletResponse response) {
        ServletManager.cacheDisabled(request, response);
        String value = "";
        CustomField customField;
        Object cf = request.getAttribute("customField");
        // The attribute holds either a stored value wrapper, which gives both the field and its
        // current text, or a bare field for a new entry, whose text stays empty.
        if ((cf instanceof CustomFieldValue) || (cf instanceof FreeCustomFieldValue)) {
            CustomFieldValue customFieldValue = (CustomFieldValue) cf;
            customField = customFieldValue.getCustomField();
            value = customFieldValue.getCustomFieldValueForList();
            if (value == null) {
                value = "";
            }
        } else {
            customField = (CustomField) cf;
        }

        // The incoming wrapper is swapped for the bare field, so the page receives a CustomField
        // under "customField" whichever form arrived.
        request.removeAttribute("customField");
        request.setAttribute("customField", customField);
        request.setAttribute("value", value);

        autoCompleteForPhotgrapherField(request, customField.getId());
    }

    private void autoCompleteForPhotgrapherField(HttpServletRequest request, int customFieldId) {
        RequestAutoComplete autoComplete = new RequestAutoComplete();
        // The suggestion string is split on commas and stored per field, e.g. id 12 gives
        // attribute "autoCompleteData12"; an empty suggestion string still yields a one-element
        // array holding "".
        request.setAttribute("autoCompleteData" + customFieldId, autoComplete.suggestSearchLocal("" + customFieldId).split(","));
    }

    @Override
    public void preparePreview(HttpServletRequest request, HttpServletResponse response) {
        ServletManager.cacheDisabled(request, response);
        CustomFieldValue cField = (CustomFieldValue) request.getAttribute("customField");
        CustomField customField = cField.getCustomField();
        List values = cField.getAllCustomFieldValuesForList();
        String value = "";
        if (values != null && values.size() > 0 && values.get(0) != null) {
            value = (String) values.get(0);
        }
        request.setAttribute("customField", customField);
        request.setAttribute("value", value);

        // hantera radbrytningar (/r,/n,/r/n,...)
        String regEx = "(\r\n|\r|\n|\n\r)";
        // Each break becomes " <br> " with spaces around it, so the split below keeps it as its
        // own token: "a\r\nb" gives "a", "<br>", "b". A CRLF pair counts as one break because \r\n
        // is tried before \r.
        value = value.replaceAll(regEx, " <br> ");
        // For this id "values" is a single String, while every other field gets a String[], so the
        // page must handle both types.
        if (customField.getId() == 108) {
            // fält 108 delas inte upp på mellanslag
            request.setAttribute("values", value);
        } else {
            String[] tmpvalues = value.split(" ");
            request.setAttribute("values", tmpvalues);
        }

        // fält som slutar på (en) visas inte på svenska sidan,
        // fält som slutar på (sv) visas inte på andra språk.
        boolean isSV = "sv".equals(RM.getLanguage());
        boolean display = false;
        if (isSV) {
            if (!cField.getCustomField().getName().endsWith("(en)")) {
                display = true;
            }
        } else {
            if (!cField.getCustomField().getName().endsWith("(sv)")) {
                display = true;
            }
        }
        request.setAttribute("customField", customField);
        request.setAttribute("display", display);

    }

    @Override
    public void prepareSearch(HttpServletRequest request, HttpServletResponse response) {
        CustomField customField = (CustomField) request.getAttribute("customField");
        // fält som slutar på (en) visas inte på svenska sidan,
        // fält som slutar på (sv) visas inte på andra språk.
        boolean isSV = "sv".equals(RM.getLanguage());
        boolean display = false;
        CustomField cf = (CustomField) request.getAttribute("customField");
        if (isSV) {
            if (!cf.getName().endsWith("(en)")) {
                display = true;
            }
        } else {
            if (!cf.getName().endsWith("(sv)")) {
                display = true;
            }
        }
        request.setAttribute("customField", customField);
        request.setAttribute("display", display);
    }

    @Override
    public void prepareAssetPermission(HttpServletRequest request, HttpServletResponse response) {
        ServletManager.cacheDisabled(request, response);
        List values = (List) request.getAttribute("cfValues");
        request.setAttribute("values", values);

        CustomField customField = (CustomField) request.getAttribute("customField");
        String value = "";
        if (values != null && values.size() > 0) {
            value = (String) values.get(0);
        }
        Integer operationId = (Integer) request.getAttribute("operationId");
        // Keys carry the operation id, e.g. id 3 reads "cfLabelStyle.3"; an empty result falls
        // back to "label", and likewise to "content" and "10" below.
        String cfLabelStyle = RM.getString("CustomField", "cfLabelStyle." + operationId);
        if (cfLabelStyle.isEmpty()) {
            cfLabelStyle = "label";
        }
        String cfDataStyle = RM.getString("CustomField", "cfDataStyle." + operationId);
        if (cfDataStyle.isEmpty()) {
            cfDataStyle = "content";
        }
        String distance = RM.getString("CustomField", "cfDistance." + operationId);
        if (distance.isEmpty()) {
            distance = "10";
        }
        request.setAttribute("distance", distance);
        String labelAlignment = "left";
        request.setAttribute("labelAlignment", labelAlignment);
        String maxChars = RM.getString("CustomField", "cfMaxChars." + operationId + "." + customField.getId());
        if (!maxChars.isEmpty()) {
            // A configured limit such as "200" becomes the attribute text maxlength="200"; with no
            // limit the attribute stays an empty string.
            maxChars = "maxlength=\"" + maxChars + "\"";
        }
        request.setAttribute("maxChars", maxChars);
        String ops = RM.getString("CustomField", "defaultOperationFree");
        request.setAttribute("ops", ops);
    }
}
