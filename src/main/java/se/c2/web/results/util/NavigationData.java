/*
 * Holds paging state for a result list: the 1-based current page, page size, total count, previous
 * page size, sort settings and display mode. Navigation methods move the page index. Changing the
 * page size, or returning from preview, recomputes the index so the first item of the old page
 * stays visible. getFirstAssetInPage and getLastAssetInPage turn this state into a 1-based item
 * range.
 */
package se.c2.web.results.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.business.util.BusinessConstants;

public class NavigationData {
	public static final String SEARCH_CRITERIA = "sortMode";
	public static final String SEARCH_CRITERIA_ORDER = "sortOrderDesc";

	private int indexPage;
	private int assetsPerPage;
	/**
	 * Page size before the latest size change, restored by returnFromPreview; it starts as the
	 * smaller of total and page size.
	 */
	private int lastQuantity;
	private int totalAssets;
	private Integer sortBy = BusinessConstants.FILE_NAME;
	private boolean sortOrderDesc = false;
	protected NavigationMode displayMode = NavigationMode.GRID_MODE;

	private final static Logger logger = LoggerFactory.getLogger(NavigationData.class.getName());

	public NavigationData(int totalAssets) {
		this(BusinessConstants.DEFAULT_ASSETS_PER_PAGE, totalAssets);
	}

	/**
	 * Example: (20, 7) sets lastQuantity to 7, while (20, 50) sets it to 20.
	 */
	public NavigationData(int assetsPerPage, int totalAssets) {
		indexPage = 1;
		this.assetsPerPage = assetsPerPage;
		if (totalAssets < assetsPerPage) {
			lastQuantity = totalAssets;
		} else {
			lastQuantity = assetsPerPage;
		}
		this.totalAssets = totalAssets;
	}

	public NavigationData(int itemsPerPage, int totalItems, NavigationMode mode) {
		this(itemsPerPage, totalItems);
		this.displayMode = mode;
	}

	public NavigationData(int itemsPerPage, int totalItems, NavigationMode mode, int sortCriteria) {
		this(itemsPerPage, totalItems);
		this.displayMode = mode;
		this.sortBy = sortCriteria;
	}

	public final int getTotalItems() {
		return totalAssets;
	}

	public final int getNumberXPage() {
		return assetsPerPage;
	}

	public final int getlastNumberXPage() {
		return lastQuantity;
	}

	/**
	 * Ceiling division: 45 items at 20 per page gives 2 + 1 = 3 pages.
	 */
	public final int getPages() {
		int div = totalAssets / assetsPerPage;
		return ((totalAssets % assetsPerPage) != 0) ? div + 1 : div;
	}

	public final Integer getSortBy() {
		return sortBy;
	}

	public final boolean isSortOrderDesc() {
		return sortOrderDesc;
	}

	public final NavigationMode getDisplayMode() {
		return displayMode;
	}

	public void setTotalItems(int total) {
		totalAssets = total;
		updateIndexXPage();
	}

	/**
	 * Pulls the current page back to the last page after the total or size changes; page 5 with 30
	 * items at 10 per page becomes 3. With zero items the page becomes 0, which
	 * getFirstAssetInPage treats as 1.
	 */
	private void updateIndexXPage() {
		int div = totalAssets / assetsPerPage;
		if ((totalAssets % assetsPerPage) != 0) {
			div++;
		}
		if (indexPage > div) {
			setIndexPage(div);
		}
	}

	/**
	 * A non-numeric value throws NumberFormatException. The clamp uses the stored size, after the
	 * minimum of 5 is applied.
	 */
	public void reindex(String assetsXPage) {
		if (assetsXPage != null) {
			int assetsPerPage = Integer.parseInt(assetsXPage);
			setNumberXPage(assetsPerPage);
			updateIndexXPage();
		}
	}

	public void setIndexPage(int index) {
		this.indexPage = index;
	}

	/**
	 * Saves the old size in lastQuantity before replacing it; sizes below 5 are raised to 5.
	 */
	public void setNumberXPage(int number) {
		lastQuantity = assetsPerPage;
		assetsPerPage = Math.max(5, number);
	}

	public void setSortBy(Integer sortByP) {
		this.sortBy = sortByP;
	}

	public void setSortOrderDesc(boolean sortOrderDesc) {
		this.sortOrderDesc = sortOrderDesc;
	}

	public void setDisplayMode(NavigationMode displayMode) {
		this.displayMode = displayMode;
	}

	/**
	 * An action name not listed here leaves the page unchanged.
	 */
	public void navigation(String actionName) {
		switch (actionName) {
		case "NEXT_PAGE":
			nextPage();
			break;
		case "PREV_PAGE":
			previousPage();
			break;
		case "FIRST_PAGE":
			firstPage();
			break;
		case "LAST_PAGE":
			lastPage();
			break;
		}
	}

	/**
	 * Returns the PageGuiSettings key suffix for the current mode.
	 */
	public String getResultMode() {
		String mode = "";
		if (getDisplayMode().equals(NavigationMode.LIST_MODE)) {
			mode = ".listResultSize";
		} else if (getDisplayMode().equals(NavigationMode.GRID_MODE)) {
			mode = ".smallGridSize";
		}
		return mode;
	}

	public void navigation(String actionName, int pageNumber) {
		gotoPage(pageNumber);
	}

	/**
	 * Switches to single-item pages, so the position becomes the page index, and saves the normal
	 * size for returnFromPreview. It sets the size directly, skipping the minimum of 5 in
	 * setNumberXPage.
	 */
	public void preview(String position) {
		if (position != null) {
			setIndexPage(Integer.parseInt(position));
			lastQuantity = assetsPerPage;
			assetsPerPage = 1;
		}
	}

	/**
	 * Preview is recognized only by a size of 1, which setNumberXPage never produces.
	 */
	public boolean isPreview() {
		return assetsPerPage == 1;
	}

	/**
	 * The new index is computed before the size changes, because getNewIndex reads the current
	 * size.
	 */
	public void changeView(int numberXPage) {
		setIndexPage(getNewIndex(numberXPage));
		setNumberXPage(numberXPage);
	}

	public void returnFromPreview() {
		int numberXPageNew = getlastNumberXPage();
		setIndexPage(getNewIndex(numberXPageNew));
		setNumberXPage(numberXPageNew);
	}

	/**
	 * Finds the page that, at the new size, holds the first item of the current page. Example:
	 * page 3 at 20 per page starts at item 41; at 15 per page, 41 / 15 = 2 and 2 * 15 = 30 < 41,
	 * so the result is page 3.
	 */
	private int getNewIndex(int assetsPerPage) {
		int indexOld = indexPage - 1;
		int assetNr = getNumberXPage() * indexOld + 1;
		int indexNew;
		if (assetNr > assetsPerPage) {
			indexNew = assetNr / assetsPerPage;
			if (indexNew * assetsPerPage < assetNr)
				indexNew++;
		} else {
			indexNew = 1;
		}
		return indexNew;
	}

	/**
	 * Stops at the last page, as counted by getPages.
	 */
	public void nextPage() {
		if (indexPage < getPages()) {
			setIndexPage(indexPage + 1);
		}
	}

	public void previousPage() {
		setIndexPage(indexPage - 1);
	}

	public void firstPage() {
		setIndexPage(1);
	}

	public void lastPage() {
		int div = totalAssets / assetsPerPage;
		if ((totalAssets % assetsPerPage) != 0) {
			setIndexPage(div + 1);
		} else {
			setIndexPage(div);
		}
	}

	public void gotoPage(int pagenr) {
		setIndexPage(pagenr);
	}

	/**
	 * Sets page 0 to 1 here, changing the stored state. When one page holds every item, the range
	 * starts at 1 whatever the index.
	 */
	public int getFirstAssetInPage() {
		if (indexPage == 0) {
			indexPage = 1;
		}
		int result;
		if (getNumberXPage() >= getTotalItems()) {
			result = 1;
		} else {
			result = ((indexPage - 1) * getNumberXPage()) + 1;
		}
		return result;
	}

	/**
	 * Clamped to the total; page 3 at 20 per page with 45 items gives 41 to 60, cut to 45.
	 */
	public int getLastAssetInPage() {
		int aux = getFirstAssetInPage() + getNumberXPage() - 1;
		if (aux > getTotalItems()) {
			aux = getTotalItems();
		}

		logger.debug("*************************************************************");
		logger.debug("     NAVIGATION DATA -> Number of assets X page:" + getNumberXPage());
		logger.debug("     NAVIGATION DATA -> Total assets:" + getTotalItems());
		logger.debug("     NAVIGATION DATA -> Page number:" + indexPage);
		logger.debug("     NAVIGATION DATA -> First asset in page:" + getFirstAssetInPage());
		logger.debug("     NAVIGATION DATA -> Last asset in page:" + aux);
		logger.debug("*************************************************************");
		return aux;
	}

	public Integer getPageSize(String pageName) {
		return getDisplayMode().getPageSize(pageName);
	}
}
