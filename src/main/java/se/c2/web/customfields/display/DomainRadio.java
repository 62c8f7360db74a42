/*
 * Prepares request attributes for radio-button domain custom fields. The index and preview views
 * publish the resolved CustomField and its first value as "value", which is an empty string when
 * no value exists. The asset permission view sets spacing, label alignment, the field's domain
 * values and the default domain operation. Search does nothing.
 */
package se.c2.web.customfields.display;

import com.google.common.base.Strings;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import se.c2.business.customfield.CustomField;
import se.c2.business.customfield.DomainCustomField;
import se.c2.business.customfield.DomainValues;
import se.c2.business.customfieldvalue.CustomFieldValue;
import se.c2.util.resources.RM;
import se.c2.web.util.ServletManager;

public class DomainRadio implements CustomFieldPresenter {


	@Override
	public void prepareIndex(HttpServletRequest request, HttpServletResponse response) {
		ServletManager.cacheDisabled(request, response);


		String value = "";
		CustomFieldValue cField = null;
		CustomField customField = null;
		List values = null;

		Object cf = request.getAttribute("customField");
		if(cf instanceof CustomFieldValue) {
			cField = (CustomFieldValue)cf;
			customField = cField.getCustomField();
			values = cField.getAllCustomFieldValues();
		}else{
			customField = (CustomField)cf;
		}

		// Only the first stored value is used; for example, stored values [X, Y] publish "X", and
		// a bare CustomField publishes "".
		if(values != null && values.size() > 0) {
			value = (String)values.get(0);
		}

		request.setAttribute("customField", customField);
		request.setAttribute("value", value);
	}

	@Override
	public void preparePreview(HttpServletRequest request, HttpServletResponse response) {
		ServletManager.cacheDisabled(request, response);

		// Unlike prepareIndex, this cast requires a CustomFieldValue, so a bare CustomField throws
		// ClassCastException.
		CustomFieldValue cField = (CustomFieldValue)request.getAttribute("customField");
		CustomField customField = cField.getCustomField();
		List<String> values = cField.getAllCustomFieldValuesForList();
		String value = "";

		if(values != null && values.size() > 0) {
			// nullToEmpty also turns a null first element into an empty string.
			value = Strings.nullToEmpty(values.get(0));
		}

		request.setAttribute("customField", customField);
		request.setAttribute("value", value);
	}



	@Override
	public void prepareSearch(HttpServletRequest request, HttpServletResponse response) {
	}


	@Override
	public void prepareAssetPermission(HttpServletRequest request, HttpServletResponse response) {
		ServletManager.cacheDisabled(request, response);

		String value = null;
		List values = (List)request.getAttribute("cfValues");
		CustomField customField = (CustomField)request.getAttribute("customField");

		if(values != null && values.size() > 0) {
			value = (String)values.get(0);
		}

		Integer operationId = (Integer)request.getAttribute("operationId");
		// The spacing is looked up per operation, with "10" passed as the default.
		String distance = RM.getString("CustomField", "cfDistance." + operationId, "10");
		request.setAttribute("distance", distance);

		String labelAlignment = "left";
		request.setAttribute("labelAlignment", labelAlignment);

		// Uses the field's current domain values as they are, unlike DomainMultipleSelect, which
		// nulls them and asks for the complete set.
		DomainValues domvalues = ((DomainCustomField)customField).getDomainValues();
		request.setAttribute("domainValues", domvalues);

		String ops = RM.getString("CustomField", "defaultOperationDomain");
		request.setAttribute("ops", ops);
	}

}
