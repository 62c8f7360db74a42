/*
 * Prepares request attributes for a numeric custom field in the edit form, preview and asset
 * permission views; search sets nothing. Each method takes the first stored value, turns it into
 * text with toString and stores it as "value", using "" when there are none. The edit form and
 * preview also replace the "customField" attribute with the bare field. The permission view leaves
 * that attribute unchanged and adds spacing and default-operation settings from the "CustomField"
 * resources.
 */
package se.c2.web.customfields.display;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import se.c2.business.customfield.CustomField;
import se.c2.business.customfield.NumberCustomField;
import se.c2.business.customfieldvalue.CustomFieldValue;
import se.c2.util.resources.RM;
import se.c2.web.util.ServletManager;

public class NumberCommon implements CustomFieldPresenter {

    @Override
    public void prepareIndex(final HttpServletRequest request,
            final HttpServletResponse response) {
        ServletManager.cacheDisabled(request, response);
        String value = "";
        CustomFieldValue cField = null;
        CustomField customField = null;
        List values = null;

        Object cf = request.getAttribute("customField");
        // A bare field means nothing is stored yet, so "value" stays empty.
        if (cf instanceof CustomFieldValue) {
            cField = (CustomFieldValue) cf;
            customField = cField.getCustomField();
            values = cField.getAllCustomFieldValuesForList();
        } else {
            customField = (CustomField) cf;
        }
        if (values != null && values.size() > 0) {
            // Values may be numbers rather than strings, so toString is used instead of a cast;
            // e.g. an Integer 42 becomes "42".
            value = values.get(0).toString();
        }
        if (value == null) {
            value = "";
        }
        request.setAttribute("customField", customField);
        request.setAttribute("value", value);
    }

    @Override
    public void preparePreview(HttpServletRequest request,
            HttpServletResponse response) {
        ServletManager.cacheDisabled(request, response);
        String value = null;
        CustomFieldValue cField = (CustomFieldValue) request.getAttribute("customField");
        CustomField customField = cField.getCustomField();
        List values = cField.getAllCustomFieldValuesForList();
        if (values != null && values.size() > 0) {
            value = values.get(0).toString();
        }
        if (value == null) {
            value = "";
        }
        request.setAttribute("customField", customField);
        request.setAttribute("value", value);
    }

    @Override
    public void prepareSearch(HttpServletRequest request,
            HttpServletResponse response) {
    }

    @Override
    public void prepareAssetPermission(HttpServletRequest request,
            HttpServletResponse response) {
        ServletManager.cacheDisabled(request, response);
        String value = null;
        CustomFieldValue cField = null;
        List values = null;

        // Stored values come from a wrapper, or, for a bare NumberCustomField, from the "cfValues"
        // attribute set by the caller; any other object leaves "value" empty.
        Object cf = request.getAttribute("customField");
        if (cf instanceof CustomFieldValue) {
            cField = (CustomFieldValue) cf;
            values = cField.getAllCustomFieldValuesForList();
        } else if (cf instanceof NumberCustomField) {
            values = (List) request.getAttribute("cfValues");
        }

        if (values != null && values.size() > 0) {
            value = values.get(0).toString();
        }
        if (value == null) {
            value = "";
        }
        request.setAttribute("value", value);
        Integer operationId = (Integer) request.getAttribute("operationId");
        // The key carries the operation id, e.g. "cfDistance.3" for id 3, and "10" is passed as
        // the fallback spacing.
        String distance = RM.getString("CustomField", "cfDistance." + operationId, "10");
        String ops = RM.getString("CustomField", "defaultOperationNumber");
        request.setAttribute("ops", ops);
        request.setAttribute("distance", distance);
    }
}
