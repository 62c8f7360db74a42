package se.c2.web.user.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import se.c2.util.resources.RM;

public class UserList {
	private final boolean[] fields;
	private List<String> fieldsForSearchValues;
	private Map<String, String> labelsForSearch;
	
	/**
	 * The configured size defaults to 8 and fixes the highest field index that can be marked.
	 */
	public UserList(String listName) {
		String size = RM.getString("Lists", listName + "UserListSize", "8");
		fields = new boolean[Integer.parseInt(size)];
		loadFields(listName);
	}

	private void loadFields(String listName) {
		String fieldsNros = RM.getString("Lists", listName + "UserFields");
		StringTokenizer st = new StringTokenizer(fieldsNros, ",");
		while (st.hasMoreElements()) {
			String elem = st.nextToken();
			// Every listed number must parse as an int and be below the size. Otherwise this
			// throws NumberFormatException or ArrayIndexOutOfBoundsException.
			fields[Integer.parseInt(elem)] = true;
		}
	}

	public boolean[] getFields() {
		return fields;
	}

	/**
	 * Gets the user list colors configured in "Lists" for the given list name.
	 */
	public static String[] getColors(String listName) {
		String colorList = RM.getString("Lists", listName + "UserColors");
		StringTokenizer st = new StringTokenizer(colorList, ",");
		// StringTokenizer skips empty tokens, so "red,,blue" gives exactly two colours.
		String[] colors = new String[st.countTokens()];
		int i = 0;
		while (st.hasMoreElements()) {
			colors[i] = st.nextToken();
			i++;
		}
		return colors;
	}

	/**
	 * Gets fields to be loaded in the select in the User Administration page.
	 * @return a list with the columns to be searched in the user Table of
	 *         database. They come from the reader: "UserAdmin",
	 *         "columnsToSearch".
	 */
	public List<String> getFieldsForSearch() {
		// The list and the label map are rebuilt on every call.
		fieldsForSearchValues = new ArrayList<String>();
		String fieldsList = RM.getString("UserAdmin", "columnsToSearch");
		StringTokenizer st = new StringTokenizer(fieldsList, ",");
		labelsForSearch = new HashMap<String, String>();
		while (st.hasMoreElements()) {
			String elem = st.nextToken();
			fieldsForSearchValues.add(elem);
			labelsForSearch.put(elem, RM.getString("FormOperations", elem));
		}
		// When roles have their own select, "role" is dropped from the generic column choices.
		if (RM.getString("UserAdmin", "enableSelectRole")
				.equalsIgnoreCase("yes")) {
			fieldsForSearchValues.remove("role");
			labelsForSearch.remove("role");
		}
		return fieldsForSearchValues;
	}

	/**
	 * Gets the labels of the fields to search.
	 * @return a Map from the columns to be searched in the user Table of
	 *         database to their labels. They come from the reader: "UserAdmin",
	 *         "columnsToSearch".
	 */
	public Map<String, String> getSearchFieldsLabel() {
		// This is null until getFieldsForSearch has run, and afterwards reflects its latest call.
		return labelsForSearch;
	}
}
