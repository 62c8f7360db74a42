/*
 * Applies the domain-value edits posted from the custom-field admin page to the database. Each
 * selectedValues entry starts with an action before "|" (new, removed or changed). syncValues
 * parses every entry into parameterized INSERT, DELETE or UPDATE statements, merges them into one
 * StatementBundle and runs that bundle in a single executeQuery call. Only then are the
 * custom-field caches cleared, so later reads see the new values. The separator between code and
 * elements is "§" unless the client configuration selects "@".
 */
package se.c2.web.administration.customfields;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.data.access.StatementBundle;
import se.c2.util.cache.CacheFactory;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;
import se.c2.web.util.CustomFieldCacheTool;

/**
 * Class for CF (Customfields) admin tool. This servlet will process any changes
 * of domain values
 * 
 */
public class ProcessEditDomainValues extends EngineAction {

	private static final String AT_SEPARATOR = "@";
	private static final String CURLY_BRACKET_SEPARATOR = "}";
	private final static String PIPE_SEPARATOR = "|";
	private static final int NUMBER_TO_ADD_SO_THAT_POSITION_IS_AFTER_INDEXOF_CHAR = 1;
	private static final Logger logger = LoggerFactory
			.getLogger(ProcessEditDomainValues.class.getName());
	private static final String PARAGRAPH_SEPARATOR = "§";

	@Override
	public ActionForward process(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		// some clients separate the code from the elements with "@" instead of "§"
		String separator = PARAGRAPH_SEPARATOR;
		// Clients in this fixed list, and any instance whose isProjectBongInstance setting is
		// exactly "true", use "@"; all others keep "§".
		String[] clientsThatUseAtSeparator = { "2wglobal", "boxer", "coop" };
		List<String> listOfClientsUsingAtSeparator = Arrays
				.asList(clientsThatUseAtSeparator);
		String currentClient = RM.getClientName();

		if (listOfClientsUsingAtSeparator.contains(currentClient) || RM.getString("Settings", "isProjectBongInstance").equals("true")) {
			separator = AT_SEPARATOR;
		}

		// get the chosen CF id and the values from the former page
		String customfieldId = request.getParameter("cfId");	
		
		logger.debug("ProcessEditDomainValues.process() :: Custom field ID is "
				+ customfieldId);
		// TODO Check if appropriate
		if (request.getParameterValues("selectedValues") == null) {
			
			// With no selectedValues parameter nothing is written and the caches are left
			// untouched.
			return mapping.findForward("success");	
		}
		List<String> newValues = new ArrayList<String>(Arrays.asList(request
				.getParameterValues("selectedValues")));
		logger.debug("ProcessEditDomainValues.process() :: Length of new values list is "
				+ newValues.size());

		syncValues(newValues, customfieldId, separator);
		
		// The caches are cleared after the write, so the next read reloads the updated domain
		// values instead of cached ones.
		CustomFieldCacheTool.clearAll();
		CacheFactory.clearCache("CustomField");
		CacheFactory.clearCache("WebCustomField");
		
		logger.debug("ProcessEditDomainValues.process() :: Cache cleared");
		
		return mapping.findForward("success");
	}

	private void syncValues(List<String> newValues, String customfieldId,
			final String separator) {

		logger.debug("ProcessEditDomainValues.process() :: Doing synchronization");
		// Statements from all entries go into this one bundle and run together after the loop;
		// nothing is sent to the broker when every entry was skipped.
		StatementBundle query = new StatementBundle();
		for (String newValue : newValues) {
			logger.debug("ProcessEditDomainValues.process() :: Found value = "
					+ newValue);

			// The action is the text before the first "|", and an entry without "|" makes
			// substring throw StringIndexOutOfBoundsException. Actions are matched ignoring case,
			// and any other action is skipped.
			String action = newValue.substring(0, newValue.indexOf(PIPE_SEPARATOR));
			logger.debug("ProcessEditDomainValues.process() :: Parsed action = " + action);

			if (action.equalsIgnoreCase("new")) {
					handleNewDomainValues(newValue, query, customfieldId);
			} else if (action.equalsIgnoreCase("removed")) {
					handleRemovedDomainValues(newValue, separator, query, customfieldId);
			} else if (action.equalsIgnoreCase("changed")) {
					handleChangedDomainValues(newValue, separator, query, customfieldId);
			}
			// TODO Throw an exception in the else?
		}

		logger.debug("ProcessEditDomainValues.process() :: Add / delete query = "
				+ query);
		if (!query.isEmpty()) {
			AirportContext.context().getBroker().executeQuery(query);
		}
		logger.debug("ProcessEditDomainValues.process() :: Synchronization done");
	}

	private void handleNewDomainValues(final String newValue, final StatementBundle query, final String customfieldId) {

		logger.debug("ProcessEditDomainValues.process() :: Found new record");

		String tempValue = newValue;
		tempValue = tempValue.substring((tempValue.indexOf(PIPE_SEPARATOR) + 1), tempValue.length());
		logger.debug("ProcessEditDomainValues.process() :: Parsed value = "	+ tempValue);

		// The payload after "|" is split on "}", and its first part also serves as the code:
		// "new|A}B" yields code A and two inserts, element A for language1 and element B for
		// language2.
		String[] tempValues = tempValue.split(CURLY_BRACKET_SEPARATOR);
		String tempCode = tempValues[0];

		logger.debug("ProcessEditDomainValues.process() :: Length of language array = " + tempValues.length);

		for (int j = 0; j < tempValues.length; j++) {
			query.merge(getInsertDomainValueQuery(customfieldId, tempCode, tempValues, j));
		}

	}

	private static StatementBundle getInsertDomainValueQuery(
			final String customfieldId, final String tempCode,
			final String[] tempValues, final int j) {
		// Values are bound in placeholder order, and the 0-based array index j maps to the 1-based
		// Settings key language(j+1), so the element order must match the configured language
		// order.
		StatementBundle statement = new StatementBundle(
				"INSERT INTO IndexDomain (indexId, code, element, language) VALUES (?, ?, ?, ?);");

		statement.addValue(customfieldId);
		statement.addValue(tempCode);
		statement.addValue(tempValues[j]);
		statement.addValue(RM.getString("Settings", "language" + (j + 1)));
		return statement;
	}

	// Updates the element of each language for the changed code
	private void handleChangedDomainValues(final Object newValue, final String separator, final StatementBundle query, final String customfieldId) {

		logger.debug("ProcessEditDomainValues.process() :: Updating record");

		String inputString = newValue.toString();
		// With "@" as separator, "changed|7@Red}Rot" gives code 7 and elements Red and Rot, which
		// update language1 and language2. The separator must occur after "|", or getCode throws
		// because its end index is -1.
		String code = getCode(inputString, separator);
		String elementsAsString = inputString.substring(inputString	.indexOf(separator) + 1, inputString.length());
		String[] elements = elementsAsString.split(CURLY_BRACKET_SEPARATOR);

		for (int j = 0; j < elements.length; j++) {
			query.merge(getUpdateQuery(elements, j, customfieldId, code));
		}
	}

	private void handleRemovedDomainValues(final Object newValue, final String separator,
			final StatementBundle query, final String customfieldId) {

		logger.debug("ProcessEditDomainValues.process() :: Deleting record");

		String tempValue = newValue.toString();
		tempValue = tempValue.substring(tempValue.indexOf(PIPE_SEPARATOR) + NUMBER_TO_ADD_SO_THAT_POSITION_IS_AFTER_INDEXOF_CHAR, tempValue.length());
		String tempCode = tempValue;
		String tempName = tempValue;

		// "removed|7@Red" gives code "7" and name "Red".
		// Without an "@", code and name are both the whole payload.
		if (tempValue.contains(AT_SEPARATOR)) {
			int at = tempValue.indexOf(AT_SEPARATOR);
			tempCode = tempValue.substring(0, at);
			tempName = tempValue.substring(at + 1, tempValue.length());
		}

		if (tempValue.contains(separator)) {
			tempValue = tempValue.substring(0, tempValue.indexOf(separator));
		}

		logger.debug("ProcessEditDomainValues.process() :: Parsed value = "
				+ tempValue);

		// Deletes the code's IndexDomain rows for every language, then every stored asset value of
		// this field equal to the name, so removing a value also clears it from assets.
		query.merge(getDeleteFromIndexDomainQuery(customfieldId, tempCode));
		query.merge(getDeletefromAssetFreeCFValueQuery(customfieldId, tempName));
	}

	/**
	 * Returns the text between the first "|" and the first separator, e.g. "7" from
	 * "changed|7@Red" when the separator is "@".
	 */
	private String getCode(final String inputString, final String separator) {
		return inputString.substring(
				inputString.indexOf(PIPE_SEPARATOR)	+ NUMBER_TO_ADD_SO_THAT_POSITION_IS_AFTER_INDEXOF_CHAR,	inputString.indexOf(separator));
	}

	private static StatementBundle getDeletefromAssetFreeCFValueQuery(
			final String customfieldId, final String tempName) {
		// Asset values are matched by their text, not by code, so every value of this field equal
		// to tempName is removed.
		StatementBundle statement = new StatementBundle(
				"DELETE FROM AssetFreeCFValue WHERE (customFieldId = ?) "
						+ "AND ([value] = ?); ");
		statement.addValue(customfieldId);
		statement.addValue(tempName);

		return statement;
	}

	private static StatementBundle getDeleteFromIndexDomainQuery(
			final String customfieldId, final String tempCode) {
		StatementBundle statement = new StatementBundle(
				"DELETE FROM IndexDomain WHERE (indexId = ?) "
						+ "AND (code = ?); ");
		statement.addValue(customfieldId);
		statement.addValue(tempCode);

		return statement;
	}

	private static StatementBundle getUpdateQuery(final String[] elements,
			final int j, final String customfieldId, final String code) {
		// Values are bound as element, field id, code, then language(j+1), matching the order of
		// the SET and WHERE placeholders.
		StatementBundle statement = new StatementBundle(
				"UPDATE IndexDomain SET element = ? WHERE indexId=? "
						+ "AND code = ? AND language = ?;");
		statement.addValue(elements[j]);
		statement.addValue(customfieldId);
		statement.addValue(code);
		statement.addValue(RM.getString("Settings", "language" + (j + 1)));
		return statement;
	}
	
}
