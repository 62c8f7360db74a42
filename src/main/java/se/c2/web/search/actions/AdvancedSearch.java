/*
 * Builds the custom-field search criteria for the advanced search form from the field list kept in
 * the session under "searchCFCollection" and the submitted request parameters. For each field, a
 * panel builder chosen by the field's implementing class pulls the submitted values, which are
 * then trimmed. The operation comes from that field's "_Operation" parameter, or from the default
 * for the field type. The class overrides the criteria hook of BasicSearch, so both the search
 * itself and the saving of search history receive criteria built here.
 */
package se.c2.web.search.actions;

import com.google.common.base.Strings;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import se.c2.business.customfield.CustomField;
import se.c2.business.customfield.CustomFieldCollection;
import se.c2.business.customfield.CustomFieldManager;
import se.c2.business.customfield.DescriptorPanelBuilder;
import se.c2.business.customfield.DescriptorPanelBuilderFactory;
import se.c2.business.search.CustomFieldCriteriaCollection;
import se.c2.business.util.RequestParametersConvertor;
import se.c2.exceptions.user.ExpiredSessionException;

public class AdvancedSearch extends BasicSearch {

	@Override
	public CustomFieldCriteriaCollection createCustomFieldsCriteria(HttpServletRequest req) throws ExpiredSessionException {

		// The field list comes from the session, not the request; when it is absent, only the
		// role-based restriction below can end up in the result.
		CustomFieldCollection cfCollection = (CustomFieldCollection) req.getSession().getAttribute("searchCFCollection");
		Map<String, String[]> hashParameters = RequestParametersConvertor.loadAllParameters(req);
		return createSearchFormParameters(cfCollection, hashParameters);

	}

	private CustomFieldCriteriaCollection createSearchFormParameters(CustomFieldCollection cfCollection, Map<String, String[]> hashParameters) throws ExpiredSessionException {

		CustomFieldCriteriaCollection searchParams = new CustomFieldCriteriaCollection();

		// Users of one client whose role contains "_EXT" get a criterion on field 93 matching
		// their own login, added before any form criteria.
		if (engine.getClient().equalsIgnoreCase("myairport") && engine.getRole().contains("_EXT")) {

			// External users can only retrieve content added by them
			searchParams.addSearchCustomFieldsCriteria(93, engine.getSession().getUser().getLogin(), "Equals");

		}

		if (cfCollection != null) {
			for (CustomField customField : cfCollection) {

				// A field whose builder cannot be created by reflection is skipped after printing
				// the stack trace, so the remaining fields still contribute criteria.
				try {

					List<String> allValues = getTrimmedSearchValues(customField, hashParameters);
					String operationSelected = getSelectedOperation(customField, hashParameters);
					searchParams.addSearchCustomFieldsCriteria(customField.getId().intValue(), allValues, operationSelected);

				} catch (ReflectiveOperationException ex) {
					ex.printStackTrace();
				}

			}
		}
		return searchParams;
	}

	private List<String> getTrimmedSearchValues(CustomField customField, Map<String, String[]> hashParameters) throws ReflectiveOperationException {
		DescriptorPanelBuilder htmlCustomField = DescriptorPanelBuilderFactory.getInstance(customField.getImplementedBy());
		htmlCustomField.setCustomField(customField);
		List<String> allValues = htmlCustomField.getValues(1, hashParameters);

		// Replaces entries in place: a null becomes "" and " abc " becomes "abc"; saveThisSearch
		// later skips the empty values.
		for (int i = 0; i < allValues.size(); i++) {
			allValues.set(i, Strings.nullToEmpty(allValues.get(i)).trim());
		}
		return allValues;
	}

	private String getSelectedOperation(CustomField customField, Map<String, String[]> hashParameters) {
		String operationSelected = CustomFieldManager.getDefaultOperation(customField.getType());
		// The parameter name is built from the field id, e.g. id 12 gives "date_12_Operation";
		// only the first submitted value counts.
		String[] operations = hashParameters.get("date_" + customField.getId() + "_Operation");
		if (operations != null) {
			operationSelected = operations[0];
		}
		return operationSelected;
	}
}
