/*
 * Prepares request attributes for checkbox-style domain custom fields. The index and preview views
 * do the same work: they accept a CustomFieldValue or a bare CustomField under "customField" and
 * store the resolved CustomField back under that key. They put all stored values under "values",
 * or null for a bare field. The search and asset permission views set nothing and do not disable
 * caching.
 */
package se.c2.web.customfields.display;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import se.c2.business.customfield.CustomField;
import se.c2.business.customfieldvalue.CustomFieldValue;
import se.c2.web.util.ServletManager;

public class DomainCheckbox implements CustomFieldPresenter {

	@Override
	public void prepareIndex(HttpServletRequest request, HttpServletResponse response) {
		ServletManager.cacheDisabled(request, response);

		CustomFieldValue cField = null;
		CustomField customField = null;
		List values = null;

		// Anything that is not a CustomFieldValue is cast to CustomField, so another type throws
		// ClassCastException, while a missing attribute passes through as null.
		Object cf = request.getAttribute("customField");
		if(cf instanceof CustomFieldValue) {
			cField = (CustomFieldValue)cf;
			customField = cField.getCustomField();
			values = cField.getAllCustomFieldValues();
		}else{
			customField = (CustomField)cf;
		}

		request.setAttribute("customField", customField);
		request.setAttribute("values", values);
	}

	@Override
	public void preparePreview(HttpServletRequest request, HttpServletResponse response) {
		ServletManager.cacheDisabled(request, response);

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

		request.setAttribute("customField", customField);
		request.setAttribute("values", values);
	}

	@Override
	public void prepareSearch(HttpServletRequest request, HttpServletResponse response) {
	}

	@Override
	public void prepareAssetPermission(HttpServletRequest request, HttpServletResponse response) {
	}
}
