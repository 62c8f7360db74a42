/*
 * Prepares request attributes for drop-down domain custom fields. The index view publishes the
 * resolved CustomField and its first stored value. The preview view also looks up the domain code
 * of the value. The asset permission view publishes the raw "cfValues", per-operation spacing, the
 * field's domain values and the default domain operation. A static helper prepares the
 * non-editable view, and search does nothing.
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

public class DomainSelect implements CustomFieldPresenter {

	@Override
	public void prepareIndex(HttpServletRequest request, HttpServletResponse response) {
		ServletManager.cacheDisabled(request, response);

		String value = "";
		CustomFieldValue cField = null;
		CustomField customField = null;
		List values = null;

		// Either a CustomFieldValue or a bare CustomField may arrive; a bare field leaves "value"
		// as an empty string.
		Object cf = request.getAttribute("customField");
		if(cf instanceof CustomFieldValue) {
			cField = (CustomFieldValue)cf;
			customField = cField.getCustomField();
			values = cField.getAllCustomFieldValues();
		}
		else {
			customField = (CustomField)cf;
		}

		if(values != null && values.size() > 0) {
			value = (String)values.get(0);
		}

		request.setAttribute("customField", customField);
		request.setAttribute("value", value);
	}


	@Override
	public void preparePreview(HttpServletRequest request, HttpServletResponse response) {
		ServletManager.cacheDisabled(request, response);

		CustomFieldValue cField = (CustomFieldValue)request.getAttribute("customField");
		CustomField customField = cField.getCustomField();
		String value = cField.getCustomFieldValueForList();
		// The code is looked up before the null check below, so getCode receives the raw value,
		// null included; only the displayed value becomes an empty string.
		String code = ((DomainCustomField)customField).getCode(value);

		if(value == null) {
			value = "";
		}

		request.setAttribute("customField", customField);
		request.setAttribute("value", value);
		request.setAttribute("code", code);

	}


	@Override
	public void prepareSearch(HttpServletRequest request, HttpServletResponse response) {
	}

	@Override
	public void prepareAssetPermission(HttpServletRequest request, HttpServletResponse response) {
		ServletManager.cacheDisabled(request, response);

		String value = null;
		// cfValues is passed through unchanged as "values".
		List values = (List)request.getAttribute("cfValues");
		request.setAttribute("values", values);

		CustomField customField = (CustomField)request.getAttribute("customField");
		Integer operationId = (Integer)request.getAttribute("operationId");
		// The spacing is looked up per operation, with "10" passed as the default.
		String distance = RM.getString("CustomField", "cfDistance." + operationId, "10");
		request.setAttribute("distance", distance);

		DomainValues domvalues = ((DomainCustomField)customField).getDomainValues();
		request.setAttribute("domainValues", domvalues);

		String ops = RM.getString("CustomField", "defaultOperationDomain");
		request.setAttribute("ops", ops);
	}

	/**
	 * Prepares the non editable domain select view: sets the custom field and
	 * its list values as request attributes.
	 */
	public static void includeDomainSelectNonEditable(HttpServletRequest request, HttpServletResponse response) {
		ServletManager.cacheDisabled(request, response);

		// Requires a CustomFieldValue, and publishes the list form of its values rather than
		// getAllCustomFieldValues as prepareIndex does.
		CustomFieldValue cField = (CustomFieldValue)request.getAttribute("customField");
		CustomField customField = cField.getCustomField();
		List values = cField.getAllCustomFieldValuesForList();

		request.setAttribute("customField", customField);
		request.setAttribute("values", values);
	}
}
