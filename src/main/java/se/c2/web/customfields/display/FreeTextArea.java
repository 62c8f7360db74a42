/*
 * Prepares request attributes for a multi-line text custom field in the edit form and the preview;
 * search and asset permission set nothing. Both methods put the bare field under "customField" and
 * its first stored value under "value". The preview adds a "display" flag that hides "(en)" fields
 * when the language is "sv" and "(sv)" fields otherwise.
 */
package se.c2.web.customfields.display;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import se.c2.business.customfield.CustomField;
import se.c2.business.customfieldvalue.CustomFieldValue;
import se.c2.util.resources.RM;
import se.c2.web.util.ServletManager;

public class FreeTextArea implements CustomFieldPresenter {

    @Override
    public void prepareIndex(final HttpServletRequest request, final HttpServletResponse response) {
        ServletManager.cacheDisabled(request, response);
        CustomFieldValue cField = null;
        CustomField customField = null;
        List<String> values = null;

        Object cf = request.getAttribute("customField");
        // A bare CustomField means no stored value yet, so the form starts empty; a wrapper
        // supplies its values from getAllCustomFieldValues, whereas the preview reads the list
        // form.
        if (cf instanceof CustomFieldValue) {
            cField = (CustomFieldValue) cf;
            customField = cField.getCustomField();
            values = cField.getAllCustomFieldValues();
        } else {
            customField = (CustomField) cf;
        }

        String value = "";
        if (values != null && values.size() > 0) {
            value = values.get(0);
        }
        request.setAttribute("customField", customField);
        request.setAttribute("value", value);
    }

    @Override
    public void preparePreview(HttpServletRequest request, HttpServletResponse response) {
        ServletManager.cacheDisabled(request, response);
        String value = null;
        // The preview needs a stored value wrapper here; a bare field would fail this cast with
        // ClassCastException.
        CustomFieldValue cField = (CustomFieldValue) request.getAttribute("customField");
        CustomField customField = cField.getCustomField();
        List<String> values = cField.getAllCustomFieldValuesForList();
        if (values != null && values.size() > 0) {
            value = values.get(0);
        }
        // A null first entry, not just an empty list, is turned into "", so the page never
        // receives null.
        if (value == null) {
            value = "";
        }
        request.setAttribute("customField", customField);
        request.setAttribute("value", value);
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
        request.setAttribute("display", display);
    }

    @Override
    public void prepareSearch(HttpServletRequest request, HttpServletResponse response) {
    }

    @Override
    public void prepareAssetPermission(HttpServletRequest request, HttpServletResponse response) {
    }
}
