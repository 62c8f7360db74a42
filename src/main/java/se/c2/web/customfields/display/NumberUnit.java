/*
 * Prepares the asset permission view for a number paired with a unit, using two consecutive calls
 * on the same request; the other three steps set nothing. The first call only stores its field
 * under "CF1" and its values under "V1". The second call combines them: the first field's leading
 * value becomes "value", and the second field's values become "values2". The second field's domain
 * values become "domainValues", and then both stored attributes are removed.
 */
package se.c2.web.customfields.display;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import se.c2.business.customfield.CustomField;
import se.c2.business.customfield.DomainCustomField;
import se.c2.business.customfield.DomainValues;
import se.c2.business.customfieldvalue.CustomFieldValue;
import se.c2.util.resources.RM;
import se.c2.web.util.ServletManager;

public class NumberUnit
    implements CustomFieldPresenter {

    @Override
    public void prepareIndex(final HttpServletRequest request, final HttpServletResponse response) {
    }

    @Override
    public void preparePreview(HttpServletRequest request, HttpServletResponse response) {
    }

    @Override
    public void prepareSearch(HttpServletRequest request, HttpServletResponse response) {
    }

    @Override
    public void prepareAssetPermission(final HttpServletRequest request, final HttpServletResponse response) {
        ServletManager.cacheDisabled(request, response);
        List values1 = null;
        List values2 = null;
        CustomField customField1 = null;
        CustomField customField2 = null;
        String selected = "";
        String value = "";
        CustomFieldValue cField = null;
        CustomField customField = null;
        List values = null;
        Object cf = request.getAttribute("customField");
        boolean hasValues = true;
        // A bare field has no stored values, so neither call reads a list for it.
        if (cf instanceof CustomFieldValue) {
            cField = (CustomFieldValue) cf;
            customField = cField.getCustomField();
        } else {
            hasValues = false;
            customField = (CustomField) cf;
        }
        // Call order matters: with no "CF1" present this call opens a pair, otherwise it closes
        // the pair opened earlier. Removing "CF1" and "V1" below lets a third call start a new
        // pair.
        if (request.getAttribute("CF1") == null) {
            request.setAttribute("CF1", customField);
            if (cField != null && hasValues) {
                values = cField.getAllCustomFieldValuesForList();
                request.setAttribute("V1", values);
            }
        } else {
            customField1 = (CustomField) request.getAttribute("CF1");
            customField2 = customField;
            values1 = (List) request.getAttribute("V1");
            if (cField != null && hasValues) {
                values2 = cField.getAllCustomFieldValuesForList();
            }
            request.removeAttribute("CF1");
            request.removeAttribute("V1");
            if (values1 != null && values1.size() > 0) {
                value = values1.get(0).toString();
            }
            request.setAttribute("value", value);
            request.setAttribute("values2", values2);
            Integer operationId = (Integer) request.getAttribute("operationId");
            String distance = RM.getString("CustomField", "cfDistance." + operationId, "10");
            request.setAttribute("distance", distance);
            String labelAlignment = "left";
            request.setAttribute("labelAlignment", labelAlignment);
            // The second field of the pair must be a DomainCustomField, or this cast throws
            // ClassCastException.
            DomainValues domvalues = ((DomainCustomField) (Object) customField2).getDomainValues();
            request.setAttribute("domainValues", domvalues);
            // Here customField is the second field of the pair, so its mandatory flag is the one
            // used.
            boolean mandatory = customField.isMandatory();
            request.setAttribute("mandatory", mandatory);
            String ops = RM.getString("CustomField", "defaultOperationNumber");
            request.setAttribute("ops", ops);
        }
    }
}
