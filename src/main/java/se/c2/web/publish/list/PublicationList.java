/*
 * Builds a per-list column-selection mask from resource strings. The constructor sizes a boolean
 * array, sets every entry to false and then marks as true each index named in the comma-separated
 * "<listName>Columns" entry of the Distribution resources. The static helpers read
 * asset-publication list settings from the Lists resources by list name.
 */
package se.c2.web.publish.list;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpSession;

import se.c2.util.resources.RM;

/**
 * This structured collection contains every feature/field that 
 * appears in the publication list through the application
 *
 */
public class PublicationList {

	public static final int NUMBER_OF_FIELDS_AVAILABLE = 13;
	
	private boolean[] fields;	
	private String listName;
	
	public PublicationList() {
		// nothing to do
	}
	
	public PublicationList(int sizeOfTargetList, String whatList, final HttpSession httpSession) {
		fields = new boolean[sizeOfTargetList];
		listName = whatList;

		for (int i = 0; i < sizeOfTargetList; i++) {
			fields[i] = false;
		}
		loadFields();
	}

	/**
	 * Load the array of fields in the object
	 */
	private void loadFields() {

		String[] readList = RM.getString("Distribution", listName + "Columns").split(",");
		
        for( String elem : readList ) {
			// An entry such as "0,3,7" sets indexes 0, 3 and 7. An index at or above the array
			// size throws ArrayIndexOutOfBoundsException, and a non-numeric or space-padded entry
			// throws NumberFormatException.
			fields[Integer.parseInt(elem)] = true;
		}
	}	

	// **************************************************
	// * Field Accessors
	// **************************************************
	
	public boolean[] getFields() {
		return fields;
	}
	
	public String[] getColors() {
		return RM.getString("Distribution", listName + "Colors", "").split(",");
	}	
	
	public static List<Integer> getAssetPublicationColumns(String listName) {
		List<Integer> columns = new ArrayList<Integer>();
		String colIds = RM.getString("Lists", listName + ".columns");
		for( String col : colIds.split(",") ) {
			// Integer.decode also accepts hex and octal forms, so "0x1A" gives 26 and "012" gives
			// 10.
			columns.add( Integer.decode(col) );
		}
		return columns;
	}
	
	public static String showAssetId(String listName) {
		return RM.getString("Lists", listName + ".showAssetId");
	}
	
	public static String[] getPubAssetListColors(String listName) {
		return RM.getString("Lists", listName + ".colors").split(",");
	}
}
