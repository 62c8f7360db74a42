package se.c2.web.customfields.display;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * One implementation exists per type and display combination, selected in
 * CustomFields.getCustomFieldPresenter, with one method per operation. The constants have the same
 * values as the page suffixes in CustomFields.
 */
public interface CustomFieldPresenter {
	String PREVIEW = "Preview";
	String SEARCH = "Search";
	String ASSET_PERMISSION = "AP";

	/**
	 * Prepare the necessary data for presentation, set by attributes in request,
	 * that will later be used in jsp for proper display.
	 *
	 * @param request
	 *            to set attributes
	 * @param response
	 *            to disable browser caching
	 */
	void prepareIndex(HttpServletRequest request, HttpServletResponse response);

	/**
	 * Prepare the necessary data for presentation, set by attributes in request,
	 * that will later be used in jsp for proper display.
	 *
	 * @param request
	 *            to set attributes to
	 * @param response
	 *            to disable browser caching
	 */
	void preparePreview(HttpServletRequest request, HttpServletResponse response);

	/**
	 * Prepare the necessary data for presentation, set by attributes in request,
	 * that will later be used in jsp for proper display.
	 *
	 * @param request
	 *            to set attributes to
	 * @param response
	 *            to disable browser caching
	 */
	void prepareSearch(HttpServletRequest request, HttpServletResponse response);

	/**
	 * Prepare the necessary data for presentation, set by attributes in request,
	 * that will later be used in jsp for proper display.
	 *
	 * @param request
	 *            to set attributes to
	 * @param response
	 *            to disable browser caching
	 */
	void prepareAssetPermission(HttpServletRequest request, HttpServletResponse response);
}
