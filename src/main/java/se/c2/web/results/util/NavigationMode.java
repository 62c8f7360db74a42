/*
 * Enumerates the two result layouts and reads their page settings from the PageGuiSettings
 * resource. Each constant carries the text used in settings and returned by toString. Page size is
 * the list row count in list mode, or rows times columns in grid mode, with defaults when a
 * setting is missing. loadCustomFields loads all configured custom fields onto a result set, then
 * stores description rows and download flags for each asset in the session.
 */
package se.c2.web.results.util;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import se.c2.business.results.AssetSet;
import se.c2.util.resources.RM;
import se.c2.web.results.actions.util.AssetInformation;

public enum NavigationMode {

	GRID_MODE("Grid"), LIST_MODE("List");

	private final String mode;

	private NavigationMode(String mode) {
		this.mode = mode;
	}

	@Override
	public String toString() {
		return mode;
	}

	/**
	 * Matches the exact, case-sensitive text "Grid" or "List"; any other value, including null,
	 * returns null.
	 */
	public static NavigationMode getNavigationMode(String mode) {
		for (NavigationMode aMode : values()) {
			if (aMode.mode.equals(mode)) {
				return aMode;
			}
		}
		return null;
	}

	/**
	 * A missing setting defaults to list mode; an unknown value gives null.
	 */
	public static NavigationMode getPageMode(final String pageName) {
		return getNavigationMode(RM.getString("PageGuiSettings", pageName + ".displayMode", "List"));
	}

	/**
	 * With default settings, grid mode gives 5 rows times 4 columns = 20 and list mode gives 20.
	 */
	public Integer getPageSize(final String pageName) {
		if (this == LIST_MODE) {
			return getListTotalRows(pageName);
		} else {
			if (this == GRID_MODE) {
				return getGridSize(pageName);
			}
		}

		return 20;
	}

	/**
	 * Values for the combined field ids are loaded onto the set before ResultsUtil reads them from
	 * each asset.
	 */
	public void loadCustomFields(final AssetSet assets, final HttpServletRequest request) {

		AssetInformation ai = new AssetInformation();
		List<Integer> cfIds = ai.getAllCustomFieldsIds();

		assets.loadCustomFieldValues(cfIds);

		ResultsUtil utility = new ResultsUtil();
		utility.setAssetInformation(assets, request);
		utility.setAvailableForDownload(assets, request);
	}

	private int getListTotalRows(final String pageName) {
		return Integer.parseInt(RM.getString("PageGuiSettings", pageName + ".ListTotalRows", "20"));
	}

	private int getRowsGrid(final String pageName) {
		return Integer.parseInt(RM.getString("PageGuiSettings", pageName + ".smallGridSize.row", "5"));
	}

	private int getColsGrid(final String pageName) {
		return Integer.parseInt(RM.getString("PageGuiSettings", pageName + ".smallGridSize.col", "4"));
	}

	private int getGridSize(final String pageName) {
		return getRowsGrid(pageName) * getColsGrid(pageName);
	}
}
