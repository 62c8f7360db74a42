/*
 * Prepares only the preview of a plain text custom field; the other three presenter steps set
 * nothing. The preview reads the value wrapper from "customField", replaces it with the bare
 * field, and exposes the first stored value as "value", or an empty string when there are none.
 */
package se.c2.web.customfields.display;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import se.c2.business.customfield.CustomField;
import se.c2.business.customfieldvalue.CustomFieldValue;
import se.c2.web.util.ServletManager;

public class FreeText implements CustomFieldPresenter {

    @Override
    public void prepareIndex(final HttpServletRequest request, final HttpServletResponse response) {
    }

    @Override
    public void preparePreview(final HttpServletRequest request, final HttpServletResponse response) {
        ServletManager.cacheDisabled(request, response);
        CustomFieldValue customFieldValue = (CustomFieldValue) request.getAttribute("customField");
        CustomField customField = customFieldValue.getCustomField();
        List values = customFieldValue.getAllCustomFieldValuesForList();
        String value = "";
        // Only the first stored value is shown; any further entries are ignored.
        if (values != null && values.size() > 0) {
            value = (String) values.get(0);
        }
        request.setAttribute("customField", customField);
        request.setAttribute("value", value);
    }

    @Override
    public void prepareSearch(final HttpServletRequest request, final HttpServletResponse response) {
    }

    @Override
    public void prepareAssetPermission(final HttpServletRequest request, final HttpServletResponse response) {
    }
}
