/*
 * Prepares request attributes for multiple-select domain custom fields. The index view resolves
 * the field as the other domain presenters do and adds status attributes. The asset permission
 * view publishes the raw "cfValues" together with the field's complete domain values in the
 * current language. Preview only disables caching, and search does nothing.
 */
package se.c2.web.customfields.display;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import se.c2.business.customfield.CustomField;
import se.c2.business.customfield.DomainCustomField;
import se.c2.business.customfield.DomainValues;
import se.c2.business.customfieldvalue.CustomFieldValue;
import se.c2.util.resources.RM;
import se.c2.web.util.ServletManager;

public class DomainMultipleSelect implements CustomFieldPresenter {
	@Override
	public void prepareIndex(HttpServletRequest request, HttpServletResponse response) {
		ServletManager.cacheDisabled(request, response);

		CustomFieldValue cField = null;
		CustomField customField = null;
		// values starts as an empty list, so a bare CustomField still yields an empty "values"
		// attribute.
		List values = new ArrayList();
		String flowStatus = "0";
		String distStatus = "0";
		Object cf = request.getAttribute("customField");
		if(cf instanceof CustomFieldValue){
			cField = (CustomFieldValue)cf;
			customField = cField.getCustomField();
			values = cField.getAllCustomFieldValues();
		}else{
			customField = (CustomField)cf;
		}
		request.setAttribute("customField", customField);
		request.setAttribute("values", values);

		// The list is read back from the request; "flowStatus" and "distStatus" are set to "0"
		// only when at least one value exists.
		List v = (List)request.getAttribute("values");
		if (v.size() > 0) {
			request.setAttribute("flowStatus", flowStatus);
			request.setAttribute("distStatus", distStatus);
		}
	}

	@Override
	public void preparePreview(HttpServletRequest request, HttpServletResponse response) {
		ServletManager.cacheDisabled(request, response);
	}

	@Override
	public void prepareSearch(HttpServletRequest request, HttpServletResponse response) {
	}

	@Override
	public void prepareAssetPermission(HttpServletRequest request, HttpServletResponse response) {
		ServletManager.cacheDisabled(request, response);

		List values = (List)request.getAttribute("cfValues");

		request.setAttribute("values", values);

		CustomField customField = (CustomField)request.getAttribute("customField");
		Integer operationId = (Integer)request.getAttribute("operationId");

		// The spacing is looked up per operation, with "10" passed as the default.
		String distance = RM.getString("CustomField", "cfDistance." + operationId, "10");
		request.setAttribute("distance", distance);

		String labelAlignment = "left";
		request.setAttribute("labelAlignment", labelAlignment);

		request.setAttribute("ops", RM.getString("CustomField", "defaultOperationDomain"));

		((DomainCustomField)customField).setDomainValues(null);

		// The field's domain values are set to null just above, then the complete set is fetched
		// for the current language; both casts require a DomainCustomField.
		DomainValues domvalues = ((DomainCustomField)customField).getCompleteDomainValues(RM.getLanguage());

		request.setAttribute("domainValues", domvalues);
	}
}
