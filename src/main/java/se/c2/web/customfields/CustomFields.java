/*
 * Decides, for the one custom field in the current request, whether it is shown, which page
 * implementation to include and which presenter prepares its data. includeCustomField reads the
 * "action", "showHardFacts", "operationId" and "customField" request attributes. It decides
 * visibility with showField and, only when the field is shown, builds the include name from the
 * field type, its display type and an operation suffix. The "customField" attribute may hold
 * either a CustomField or a CustomFieldValue, and getCustomFieldFromRequest resolves both.
 * getCustomFieldPresenter maps the lower-cased type plus display type to a presenter class and
 * falls back to NullPresenter for unknown pairs.
 */
package se.c2.web.customfields;

import com.google.common.base.Strings;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.business.customfield.CustomField;
import se.c2.business.customfield.CustomFieldManager;
import se.c2.business.customfield.WebCustomField;
import se.c2.business.customfieldvalue.CustomFieldValue;
import se.c2.business.entity.asset.Asset;
import se.c2.business.util.BusinessConstants;
import se.c2.util.file.FileUtil;
import se.c2.web.customfields.display.CustomFieldPresenter;
import se.c2.web.customfields.display.DateStandardDate;
import se.c2.web.customfields.display.DomainCheckbox;
import se.c2.web.customfields.display.DomainMultipleSelect;
import se.c2.web.customfields.display.DomainRadio;
import se.c2.web.customfields.display.DomainSelect;
import se.c2.web.customfields.display.FreeEditBox;
import se.c2.web.customfields.display.FreeTextArea;
import se.c2.web.customfields.display.NullPresenter;
import se.c2.web.customfields.display.NumberCommon;
import se.c2.web.customfields.display.NumberUnit;
import se.c2.web.util.ServletManager;

public class CustomFields {
	private static final Logger logger = LoggerFactory.getLogger(CustomFields.class);
	/**
	 * Include-name suffixes that getOperationType maps from action codes 2, 1 and 20; they match
	 * the constants declared in CustomFieldPresenter.
	 */
	protected static final String PREVIEW = "Preview";
	private static final String SEARCH = "Search";
	private static final String ASSET_PERMISSION = "AP";

	/**
	 * Private constructor, because every member is static.
	 */
	private CustomFields() {
	}

	/**
	 * Sets the "showField" attribute and, if the field is shown, the
	 * "includeFile" attribute naming the page implementation for the custom field.
	 *
	 * @param request
	 * @param response
	 */
	public static void includeCustomField(HttpServletRequest request, HttpServletResponse response) {
		ServletManager.cacheDisabled(request, response);

		Integer action = (Integer) request.getAttribute("action");
		// Any value other than a case-insensitive "true" counts as false, and so does a missing
		// attribute.
		boolean showHardFact = Strings.nullToEmpty((String) request.getAttribute("showHardFacts")).equalsIgnoreCase("true");
		Integer operationId = (Integer) request.getAttribute("operationId");
		CustomField customField = getCustomFieldFromRequest(request);
		// "showField" is always stored, so the page can test it even when no "includeFile" is set.
		boolean showField = showField(request, customField);
		request.setAttribute("showField", showField);

		if (showField) {
			// The hard-fact flag passed on is true only when the field is a hard fact and the
			// request asked for hard facts.
			request.setAttribute("includeFile", findCustomFieldPageImplementation(request, action, customField, operationId, shouldShowHardFact(customField, showHardFact)));
		}

	}

	/**
	 * Abstraction for the creation of the correct presenter for a custom field
	 *
	 * @param request
	 * @return The correct presenter
	 */
	public static CustomFieldPresenter getCustomFieldPresenter(HttpServletRequest request) {
		Integer operationId = (Integer) request.getAttribute("operationId");
		CustomField customField = getCustomFieldFromRequest(request);

		// operationId is unboxed to int here, so a missing "operationId" attribute throws
		// NullPointerException.
		CustomFieldPresenter cfPres = getCustomFieldPresenter(customField, operationId);

		return cfPres;
	}

	/**
	 * This is the factory method for the generation of the correct presenter for
	 * the custom field
	 *
	 * @param customField
	 *            The custom field to be presented
	 * @param operationId
	 *            The operation which the action should be bound to
	 * @return A presenter for the provided custom field and operation
	 */
	static CustomFieldPresenter getCustomFieldPresenter(CustomField customField, int operationId) {
		// The web settings are looked up per operation, so the same field can get different
		// presenters in different operations.
		WebCustomField webCustomField = customField.getWebCustomField(operationId);

		// Type and display type are joined without a separator and matched case-insensitively; for
		// example, type "Domain" with display type "Select" gives "domainselect".
		String presenterType = customField.getType().toLowerCase() + webCustomField.getDisplayType().toLowerCase();

		CustomFieldPresenter presenter;

		switch (presenterType) {
		case "datestandarddate":
			presenter = new DateStandardDate();
			break;

		case "domainmultipleselect":
			presenter = new DomainMultipleSelect();
			break;

		case "domainselect":
			presenter = new DomainSelect();
			break;

		case "domainradio":
			presenter = new DomainRadio();
			break;

		case "domaincheckbox":
			presenter = new DomainCheckbox();
			break;

		case "freetext":
		case "freeeditbox":
			presenter = new FreeEditBox();
			break;

		case "freetextarea":
			presenter = new FreeTextArea();
			break;

		case "numbercommon":
			presenter = new NumberCommon();
			break;

		case "numberunit":
			presenter = new NumberUnit();
			break;

		// Any unmatched pair gets a NullPresenter rather than null, so callers never need a null
		// check.
		default:
			presenter = new NullPresenter();
			break;
		}

		return presenter;
	}

	/**
	 * Builds the include name from type plus display type. Actions 20, 1 and 2, and hard facts to
	 * be shown as hard facts, get the operation suffix appended; other soft facts get no suffix;
	 * other hard facts get an empty string. For example, action 1 on a soft field of type "Date"
	 * with display "StandardDate" gives "DateStandardDateSearch". Declared synchronized, so
	 * concurrent calls queue on the class lock.
	 */
	static synchronized String findCustomFieldPageImplementation(HttpServletRequest request, Integer action, CustomField customField, Integer operationId, boolean showHardFact) {
		WebCustomField webCustomField = customField.getWebCustomField(operationId);
		String displayType = getDisplayType(request, customField, webCustomField, action);
		String operationType = getOperationType(action);

		String includeFile = "";

		// The else branch also takes a hard fact shown as a hard fact under any other action,
		// where getOperationType returns "" and the name ends up as type plus display type.
		if (!action.equals(20) && !action.equals(1) && !action.equals(2)
				&& (!CustomFieldManager.isHardFact(customField.getId()) || !shouldShowHardFact(customField, showHardFact))) {

			// Now most soft facts handle their views by themselves
			if (!CustomFieldManager.isHardFact(customField.getId())) {
				// Hard facts that are not shown as hard facts skip this and return the empty
				// include name.
				includeFile = customField.getType() + displayType;
			}

		} else {
			// operation specific page (edit, search or preview)
			includeFile = customField.getType() + displayType + operationType;
		}

		return includeFile;
	}

	/**
	 * Any action code other than 20, 1 or 2 yields an empty suffix.
	 */
	static synchronized String getOperationType(int action) {
		String operationType = "";

		if (action == 20) {
			operationType = ASSET_PERMISSION;
		} else if (action == 1) {
			operationType = SEARCH;
		} else if (action == 2) {
			operationType = PREVIEW;
		}

		return operationType;
	}

	private static String getDisplayType(HttpServletRequest request, CustomField cf, WebCustomField wcf, Integer action) {
		// A missing "actionExt" counts as 0.
		Integer actionExt = (request.getAttribute("actionExt") != null) ? (Integer) request.getAttribute("actionExt") : 0;
		// A null display type becomes an empty string, so the concatenated include name never
		// contains "null".
		String displayType = Strings.nullToEmpty(wcf.getDisplayType(cf.getType()));

		// except EAN and RecipeId. these have UPDATE button to update selected data in
		// the file
		if (!action.equals(2) && !action.equals(20)
				&& !action.equals(1) && !actionExt.equals(1)
				&& (cf.getId().equals(BusinessConstants.EAN) || cf.getId().equals(BusinessConstants.RECIPE_ID))
				) {
			displayType = "withUpdate";
		}

		return displayType;
	}

	/**
	 * For actions 2 and 3, the EAN and recipe id fields are filtered by the file name stored on
	 * the session's "preAsset". A product or invalid-EAN file hides recipe id, and any other file
	 * hides EAN. Without a "preAsset", both stay visible. The item number field is hidden under
	 * every action.
	 */
	public static boolean showField(HttpServletRequest request, CustomField cf) {
		boolean showField = true;
		Integer action = (Integer) request.getAttribute("action");

		if ((action.equals(3) || action.equals(2))
				&& (cf.getId().equals(BusinessConstants.EAN) || cf.getId().equals(BusinessConstants.RECIPE_ID))
				) {
			Asset asset = (Asset) request.getSession().getAttribute("preAsset");

			if (asset != null) {
				String fName = asset.getCustomFieldValueForList(BusinessConstants.FILE_NAME);
				FileUtil.FileContentIndicator fci = FileUtil.getFileContentIndicatorFromName(fName);

				if (!fci.equals(FileUtil.FileContentIndicator.PRODUCT_FILE_TYPE)
						&& !fci.equals(FileUtil.FileContentIndicator.INVALID_EAN_FILE_TYPE)) {
					if (cf.getId().equals(BusinessConstants.EAN)) {
						showField = false;
					}
				} else {
					if (cf.getId().equals(BusinessConstants.RECIPE_ID)) {
						showField = false;
					}
				}
			}
		}

		if (cf.getId().equals(BusinessConstants.ITEM_NO)) {
			showField = false;
		}

		return showField;
	}

	/**
	 * A null field yields false instead of throwing.
	 */
	static boolean shouldShowHardFact(CustomField cf, boolean showHardFact) {
		return (cf != null && CustomFieldManager.isHardFact(cf.getId()) && showHardFact);
	}

	/**
	 * Anything that is not a CustomField is cast to CustomFieldValue, so another type throws
	 * ClassCastException, and a missing attribute throws NullPointerException at getCustomField.
	 */
	static CustomField getCustomFieldFromRequest(HttpServletRequest request) {
		CustomField customField;
		if (request.getAttribute("customField") instanceof CustomField) {
			logger.debug("getCustomFieldFromRequest was a CustomField");
			customField = (CustomField) request.getAttribute("customField");
		} else {
			logger.debug("getCustomFieldFromRequest was a CustomFieldValue");
			CustomFieldValue cf = (CustomFieldValue) request.getAttribute("customField");
			customField = cf.getCustomField();
		}
		return customField;
	}


}
