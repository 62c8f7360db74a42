/*
 * Turns a request's search form input into filter criteria for a list of custom fields.
 * getAssetFilter walks the fields in order. For each one it asks a builder, chosen by the field's
 * implementing type, to read that field's values from the request parameters, and gets an
 * operation from getSelectedOperation. It keeps a CustomFieldCriteria only when usable values came
 * back, and the result maps each field id to its criteria.
 */
package se.c2.web.role.assetsaccess.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.business.customfield.CustomField;
import se.c2.business.customfield.CustomFieldManager;
import se.c2.business.customfield.DescriptorPanelBuilder;
import se.c2.business.customfield.DescriptorPanelBuilderFactory;
import se.c2.business.search.CustomFieldCriteria;
import se.c2.business.util.RequestParametersConvertor;

public class AssetsAccessUtil {

	private final static Logger logger = LoggerFactory.getLogger(AssetsAccessUtil.class.getName());

	/**
	 * Static and synchronized, so concurrent calls queue on the class lock. Null fields are logged
	 * and skipped, and an empty list gives an empty map.
	 */
	public synchronized static Map<Integer, CustomFieldCriteria> getAssetFilter(List<CustomField> cfCollection, HttpServletRequest req) throws Exception{
			
		// Keyed by field id, so if two fields share an id, the later field's criteria replaces the
		// earlier one.
		Map<Integer, CustomFieldCriteria>	filters = new HashMap<Integer, CustomFieldCriteria>();
		CustomField customField = null;
		String operationSelected = null;
		
		for(int i=0; i<cfCollection.size(); i++)
		{
			customField = cfCollection.get(i);
			List<String> values = null;
			if(customField != null)
			{
				logger.debug("AssetsAccessUtil.getAssetsFilter: [CustomField]=" +customField.getName());
				logger.debug("AssetsAccessUtil.getAssetsFilter: [Type]=" +customField.getImplementedBy());
				DescriptorPanelBuilder htmlCustomField = DescriptorPanelBuilderFactory.getInstance(customField.getImplementedBy());
				htmlCustomField.setCustomField(customField);
				// Rebuilt from the request on every pass; the same parameter map serves both the
				// value lookup and the operation lookup.
				Map<String, String[]> parameters = RequestParametersConvertor.loadAllParameters(req);
				
				// widget mode: 1 for date fields, 3 for search fields
				if("Date".equalsIgnoreCase(customField.getImplementedBy()))
					values = htmlCustomField.getValues(1, parameters);
				else
					values = htmlCustomField.getValues(3, parameters);

				if(values != null)
				{
					logger.debug("AssetsAccessUtil.getAssetsFilter: [Values]=" +values.toString());
					logger.debug("AssetsAccessUtil.getAssetsFilter: [Values Size]=" +values.size());
				}
				else
				{
					logger.debug("AssetsAccessUtil.getAssetsFilter: Values are null");
				}
				
				operationSelected = getSelectedOperation(customField, parameters);
				
				//Ensure: values is not empty: values has non-empty string (if reqruied)
				//(in case after single or ranged select some empty values added)
				if(values != null && !values.isEmpty() 
						&& !(customField.getImplementedBy().equals("Number") && values.get(0).isEmpty()) )
				{
					// A Number field whose first value is empty is left out, e.g. values ["",
					// "10"], while a field of any other type with values [""] is still added.
					logger.debug("AssetsAccessUtil.getAssetsFilter: Adding customfield to filters: " +customField.getName());

					filters.put(customField.getId(), 
							new CustomFieldCriteria(
									customField.getId().intValue(), 
									values, 
									operationSelected));
					
				}

			}
			else
			{
				logger.debug("AssetsAccessUtil.getAssetsFilter: Customfield is null");
			}
		}
		
		return filters;
		
	}

	
	private static String getSelectedOperation(CustomField customField, Map<String, String[]> hashParameters)
	{
		String operationSelected = null;
		// The type's default applies unless the request carries a parameter named from the field
		// id; e.g. id 7 gives "date_7_Operation", and then only its first entry is used. The
		// "date_" prefix is used for every field type.
		operationSelected = CustomFieldManager.getDefaultOperation(customField.getType());
		String[] operations = hashParameters.get("date_" + customField.getId() + "_Operation");
		if(operations != null)
			operationSelected = operations[0];
		return operationSelected;
	}


}
