/*
 * Prepares request attributes for date custom fields in the index, preview, search and asset
 * permission views, plus two static helpers for a second date in asset permission views. The index
 * view turns the first stored value into a "year,month,day" string with a zero-based month. The
 * preview view reformats "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss" values into English long dates. The
 * search and asset permission views list the field's supported operations headed by a blank one.
 * Each method disables caching first and writes only to request attributes, so an instance holds
 * no state between calls apart from its logger.
 */
package se.c2.web.customfields.display;

import com.google.common.base.Strings;

import java.text.FieldPosition;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.business.customfield.CustomField;
import se.c2.business.customfield.DateCustomField;
import se.c2.business.customfield.Operation;
import se.c2.business.customfieldvalue.CustomFieldValue;
import se.c2.business.util.SWDate;
import se.c2.util.resources.RM;
import se.c2.web.util.ServletManager;

public class DateStandardDate implements CustomFieldPresenter {
	private final Logger logger = LoggerFactory.getLogger(DateStandardDate.class);

	@Override
	public void prepareIndex(HttpServletRequest request, HttpServletResponse response){
		ServletManager.cacheDisabled(request, response);

		CustomField customField = null;
		List values = null;

		// The attribute may be a CustomFieldValue with stored values or a bare CustomField; a bare
		// field leaves values null, so no "dateString" is set.
		Object cf = request.getAttribute("customField");
		if(cf instanceof CustomFieldValue) {
			CustomFieldValue cField = (CustomFieldValue)cf;
			customField = cField.getCustomField();
			values = cField.getAllCustomFieldValues();
		}
		else {
			customField = (CustomField)cf;
		}

		if(values != null) {
			String value = null;
			if(values.size() > 0) {
				value = (String)values.get(0);
			}
			if (value != null && !value.isEmpty()) {
				SWDate d = SWDate.parseString(value);
				// The month is lowered by one to a zero-based month; for example, day 5 of month 3
				// gives "<year>,2,5".
				request.setAttribute("dateString", d.getYear() + "," + (d.getMonth() - 1) + "," + d.getDay());
			}
		}

		// The attribute is replaced by the resolved CustomField, so the page sees a CustomField
		// whichever type came in.
		request.setAttribute("customField", customField);
		request.setAttribute("language", RM.getLocale().getLanguage());
	}
	@Override
	public void preparePreview(HttpServletRequest request, HttpServletResponse response) {
		ServletManager.cacheDisabled(request, response);

		String value = null;
		CustomFieldValue cField = (CustomFieldValue)request.getAttribute("customField");
		CustomField customField = cField.getCustomField();
		List values = cField.getAllCustomFieldValuesForList();

		if (values != null && values.size() > 0) {
			value = (String)values.get(0);
		}

		// A missing or null first value becomes an empty string, which skips both parse paths
		// below.
		value = Strings.nullToEmpty(value);

		// oldValue keeps the stored text, so the page gets it alongside the formatted value.
		String oldValue = value;

		try {
			// A colon marks a value with a time part; for example, a time of 14:05:00 is rendered
			// after the full month name, day and year as "2:05 PM".
			if(value.contains(":")) {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date = dateFormat.parse(value);
				dateFormat = new SimpleDateFormat("MMMMMMMMMMM dd, yyyy h:mm a", Locale.ENGLISH );
				StringBuffer formatedDate = dateFormat.format(date, new StringBuffer(), new FieldPosition(0));
				value = formatedDate.toString();
			} else {
				if(!value.isEmpty()) {
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
					Date date = dateFormat.parse(value);
					dateFormat = new SimpleDateFormat("MMMMMMMMMMM dd, yyyy", Locale.ENGLISH );
					StringBuffer formatedDate = dateFormat.format(date, new StringBuffer(), new FieldPosition(0));
					value = formatedDate.toString();
				}
			}
		}
		catch(ParseException e) {
			// On a parse failure, value keeps its stored text because the assignment comes after
			// parse, so the page shows it unformatted.
			logger.warn("Date could not be parsed [Date] = " + value);
		}

		request.setAttribute("customField", customField);
		request.setAttribute("value", value);
		request.setAttribute("oldValue", oldValue);
	}
	@Override
	public void prepareSearch(HttpServletRequest request, HttpServletResponse response) {
		ServletManager.cacheDisabled(request, response);

		CustomField customField = (CustomField)request.getAttribute("customField");

		if(customField != null) {
			// The cast requires a DateCustomField. A blank Operation is put at index 0, ahead of
			// the supported ones.
			List<Operation> ops = ((DateCustomField)customField).getSupportedOperations(customField.getType());
			ops.add(0, new Operation("", "", true));
			request.setAttribute("operations", ops);
		}

		request.setAttribute("language", RM.getLocale().getLanguage());
	}

	@Override
	public void prepareAssetPermission(HttpServletRequest request, HttpServletResponse response) {
		ServletManager.cacheDisabled(request, response);

		CustomField customField = (CustomField)request.getAttribute("customField");

		if(customField != null) {
			// Same preparation as prepareSearch, so both views get identical "operations" and
			// "language" attributes.
			List<Operation> ops = ((DateCustomField)customField).getSupportedOperations(customField.getType());
			ops.add(0, new Operation("", "", true));
			request.setAttribute("operations", ops);
		}

		request.setAttribute("language", RM.getLocale().getLanguage());
	}

	/**
	 * Static helper that sets the per-operation label and data styles, with "label" and "content"
	 * passed as defaults. It also sets a year range that runs from the "beginYearOfRange" resource
	 * to the current calendar year.
	 */
	public static void includeIESecondDateAP(HttpServletRequest request, HttpServletResponse response) {
		ServletManager.cacheDisabled(request, response);

		Integer operationId = (Integer)request.getAttribute("operationId");

		String cfLabelStyle = RM.getString("CustomField", "cfLabelStyle." + operationId, "label");
		String cfDataStyle = RM.getString("CustomField", "cfDataStyle." + operationId, "content");
		request.setAttribute("cfDataStyle", cfDataStyle);
		request.setAttribute("cfLabelStyle", cfLabelStyle);

		String formName = (String)request.getAttribute("formName");
		request.setAttribute("formName", formName);

		List dates = new ArrayList();
		String[] to = { "0", "0", "0" };
		dates = (List)request.getAttribute("cfValues");
		if(dates != null && dates.size() > 1) {
			String dateValue = (String)dates.get(1);
			if(dateValue != null &&  dateValue.contains("-")){
				to = dateValue.split("-");
			}
		}

		request.setAttribute("beginYearRange", RM.getString("Lists", "beginYearOfRange"));
		request.setAttribute("endYearRange", Calendar.getInstance().get(Calendar.YEAR));
	}
	/**
	 * Same styles and year range as includeIESecondDateAP, but without the data-style lookup or
	 * the form name.
	 */
	public static void includeNNSecondDateAP(HttpServletRequest request, HttpServletResponse response) {
		ServletManager.cacheDisabled(request, response);

		Integer operationId = (Integer)request.getAttribute("operationId");

		String cfLabelStyle = RM.getString("CustomField", "cfLabelStyle." + operationId, "label");
		request.setAttribute("cfLabelStyle", cfLabelStyle);

		// the data style reuses the label style
		request.setAttribute("cfDataStyle", cfLabelStyle);
		request.setAttribute("beginYearRange", RM.getString("Lists", "beginYearOfRange"));
		request.setAttribute("endYearRange", Calendar.getInstance().get(Calendar.YEAR));
	}

}
