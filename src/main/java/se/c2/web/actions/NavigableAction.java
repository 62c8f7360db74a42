package se.c2.web.actions;

import com.google.common.base.Strings;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import se.c2.business.entity.user.Session;
import se.c2.business.entity.user.UserOption;
import se.c2.business.navigationcontrol.NavigableEntity;
import se.c2.business.results.AssetSet;
import se.c2.business.selection.SelectionFacade;
import se.c2.business.util.BusinessConstants;
import se.c2.exceptions.user.ExpiredSessionException;
import se.c2.exceptions.user.FatalSessionException;
import se.c2.util.resources.RM;
import se.c2.web.preview.actions.NavigationContext;
import se.c2.web.results.util.NavigationData;
import se.c2.web.results.util.NavigationMode;
import se.c2.web.results.util.SearchResultsUtil;

/**
 * Base for actions that page through a NavigableEntity's assets. Paging and sort state is kept in
 * the HTTP session, and sort choices are kept in per-user options.
 */
public abstract class NavigableAction extends EngineAction {

	/**
	 * Create an instance of the navigation context.
	 * 
	 * @param whoToCall
	 *            The destination to route to.
	 * @param navigableEntity
	 *            The entity used in the given context. The className and
	 *            identification elements of this object will be stored.
	 * @param navData
	 *            The relevant navigation data.
	 * @return The created navigation context.
	 */
	public final NavigationContext createNavigation(final String whoToCall, final NavigableEntity navigableEntity, final NavigationData navData) {
		// Only the entity's class name and identification are stored, not the entity.
		// handleNavigation(HttpServletRequest) later gets an instance back from the context.
		return new NavigationContext(whoToCall, navigableEntity.getClass().getName(), navigableEntity.getIdentification(), navData);
	}

	/**
	 * Dispatch navigation based on request.
	 * 
	 * The {@link NavigationContext}'s {@code whoToCall} attribute will be checked.
	 * If it contains <code>AdvSearchResults</code> the {@link NavigableEntity}
	 * is assumed to be of the <code>advSearch</code> type. Otherwise an
	 * instance of {@link NavigableEntity} will be created.
	 * 
	 * @param req
	 * @throws ExpiredSessionException
	 * @throws FatalSessionException
	 */
	public final NavigationData handleNavigation(HttpServletRequest req) throws ExpiredSessionException, FatalSessionException {
		NavigableEntity navEntity = null;

		NavigationContext navigationContext = new NavigationContext(req);

		// For "AdvSearchResults" the entity is read from the "advSearch" session attribute instead
		// of being built. If that attribute is absent, navEntity stays null and the later calls on
		// it throw NullPointerException.
		if (navigationContext.getWhoToCall().equals("AdvSearchResults")) {
			navEntity = (NavigableEntity) req.getSession().getAttribute("advSearch");
		} else {
			navEntity = navigationContext.getNavigableEntityInstance(null);
		}

		navigationContext.setNavigableEntity(req, navEntity);

		return handleNavigation(req, navEntity);
	}

	/**
	 * Dispatch navigation based on request.
	 * 
	 * The provided request is assumed to contain a NavigationData object.
	 * 
	 * @see #setNavigation(HttpServletRequest, NavigableEntity, String)
	 * 
	 * @param req
	 * @param navEntity
	 * @throws ExpiredSessionException
	 * @throws FatalSessionException
	 */
	public final NavigationData handleNavigation(final HttpServletRequest req, final NavigableEntity navEntity) throws ExpiredSessionException, FatalSessionException {
		NavigationContext navigationContext = new NavigationContext(req);
		HttpSession httpSession = req.getSession();

		req.setAttribute("sortOptions", SearchResultsUtil.INSTANCE.getSortOptions());
		AssetSet assets = null;
		NavigationData navigation = null;
		// Only the text after the last '.' is used as the filter, so "a.b.Images" gives "Images".
		// Without a dot, lastIndexOf returns -1 and the whole value is kept.
		String filter = (String) httpSession.getAttribute(navigationContext.getNavigationFilterKey());

		if (filter != null) {
			filter = filter.substring(filter.lastIndexOf('.') + 1);
			// setNavigation must run before getAssets, because it sets the sort on the entity and
			// the page bounds read here.
			navigation = setNavigation(req, navEntity, filter);
			assets = navEntity.getAssets(filter, navigation.getFirstAssetInPage(), navigation.getLastAssetInPage());
		} else {
			navigation = setNavigation(req, navEntity, null);
			assets = navEntity.getAssets(navigation.getFirstAssetInPage(), navigation.getLastAssetInPage());
		}

		navigation.getDisplayMode().loadCustomFields(assets, req);

		// The "Recipe_SelectImage" view skips marking assets from the active selection.
		if (!navigationContext.getWhoToCall().equals("Recipe_SelectImage")) {
			Session session = Session.getSession();
			assets.setSelected(SelectionFacade.getActiveSelection(session).getAssetIds());
		}

		// Replaces any asset set left in the session by an earlier page.
		httpSession.setAttribute("assets", assets);

		navigationContext.setSessionAttributes(req);

		return navigation;
	}

	/**
	 * Process the request and set navigation parameters.
	 * 
	 * @param req
	 *            The request.
	 * @param navEntity
	 *            The entity used.
	 * @param filter
	 *            The filter to apply (if any).
	 * @return The navigation data applied.
	 */
	protected NavigationData setNavigation(final HttpServletRequest req, final NavigableEntity navEntity, final String filter) {
		final HttpSession httpSession = req.getSession();

		final NavigationContext navigationContext = new NavigationContext(req);
		final NavigationData nav = navigationContext.getNavigationData();

		// Sorting is resolved first, so nav and the entity carry the requested sort before the
		// item count and page range are computed.
		handleSorting(req, navEntity, nav);

		final String actionName = Strings.nullToEmpty(req.getParameter("ActionName"));
		final String pageNr = Strings.nullToEmpty(req.getParameter("Pagenr"));

		navEntity.setSortCriteria(nav.getSortBy());
		if (filter != null) {
			// With a filter the filtered count is used, matching the getAssets(filter, ...) call
			// in the caller.
			nav.setTotalItems(navEntity.getSize(filter));
		} else {
			nav.setTotalItems(navEntity.getSize());
		}

		if (actionName.equals("GOTO_PAGE")) {
			// Pagenr is only read for GOTO_PAGE. An empty or non-numeric value is ignored.
			try {
				nav.gotoPage(Integer.parseInt(pageNr));
			} catch (NumberFormatException e) {
				logger.debug("Ignoring invalid page number: {}", pageNr);
			}
		}

		// Called on every request, including with an empty action name when none is given.
		nav.navigation(actionName);

		// Stored before the CHANGE_VIEW branch, which then calls reindex on this same object.
		httpSession.setAttribute(navigationContext.getNavigationDataKey(), nav);

		if (actionName.equals("CHANGE_VIEW")) {
			String assetsXPage = req.getParameter("assetsXPage");
			// assetsXPage is passed on unchecked and may be null.
			nav.reindex(assetsXPage);
			httpSession.setAttribute("assetsXPage", assetsXPage);
		}

		return nav;
	}

	private void handleSorting(final HttpServletRequest req, final NavigableEntity navEntity, final NavigationData nav) {
		// Request parameters override stored preferences. A missing or empty parameter falls back
		// to the user's stored option.
		final String criteria = Strings.nullToEmpty(req.getParameter("criteria"));
		final String sortOrder = Strings.nullToEmpty(req.getParameter("sortOrderDesc"));
		
		final int sortMode;
		if(criteria.isEmpty()) {
			sortMode = getSortMode(engine.getUserName());
		} else {
			// A non-numeric criteria parameter throws NumberFormatException.
			sortMode = new Integer(criteria);
		}
		
		final boolean desc;
		if(sortOrder.isEmpty()) {
			desc = getSortOrder(engine.getUserName(), sortMode);
		} else {
			// Any non-empty value other than "desc" means ascending.
			desc = "desc".equals(sortOrder);
		}
		
		// Both preferences are saved on every call, including when they were just read from the
		// stored options.
		req.setAttribute("sortMode", UserOption.saveUserSortPreference(engine.getUserName(), sortMode, "sortMode"));
		
		req.setAttribute("sortOrderDesc", UserOption.saveUserSortPreference(engine.getUserName(), desc, "sortOrder"));
		req.setAttribute("sortOptions", SearchResultsUtil.INSTANCE.getSortOptions());

		final String displayMode = req.getParameter("displayMode");
		// The current display mode is kept when the parameter is missing or empty.
		nav.setDisplayMode(Strings.isNullOrEmpty(displayMode) ? nav.getDisplayMode() : NavigationMode.getNavigationMode(displayMode));
		nav.setSortBy(sortMode);
		nav.setSortOrderDesc(desc);
		
		navEntity.setSortCriteria(sortMode);
		navEntity.setDesc(desc);
	}

	/**
	 * Only a stored value equal to "true", ignoring case, gives descending. Any other value gives
	 * ascending, apart from the default case below.
	 */
	public boolean getSortOrder(String userName, int sortCriteriaIndexId) {
		final UserOption userOption = new UserOption();
		String desc = userOption.getOptionValue(userName, "sortOrder");
		boolean sortOrder;

		// Without a stored preference, sort criteria 92 defaults to descending order.
		if(desc.isEmpty() && sortCriteriaIndexId == BusinessConstants.INSERTION_DATE) {
			sortOrder = true;
		} else {
			sortOrder = Boolean.valueOf(desc);
		}

		return sortOrder;
	}

	/**
	 * A blank or whitespace-only stored value falls back by client name: two clients default to
	 * FILE_NAME and all others to INSERTION_DATE. A non-numeric stored value throws
	 * NumberFormatException.
	 */
	public int getSortMode(final String userName) throws NumberFormatException {
		final UserOption userOption = new UserOption();
		final String userPreferredSortMode = Strings.nullToEmpty(userOption.getOptionValue(userName, "sortMode"));

		final int sortCriteriaIndexId;
		if (userPreferredSortMode.trim().length() == 0) {
			if (RM.getClientName().equalsIgnoreCase("tiger")) {
				sortCriteriaIndexId = BusinessConstants.FILE_NAME;
			} else if (RM.getClientName().equalsIgnoreCase("tigerofsweden")) {
				sortCriteriaIndexId = BusinessConstants.FILE_NAME;
			} else {
				sortCriteriaIndexId = BusinessConstants.INSERTION_DATE;
			}
		} else {
			sortCriteriaIndexId = new Integer(userPreferredSortMode);
		}

		return sortCriteriaIndexId;
	}
}
