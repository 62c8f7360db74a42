/*
 * Struts action that runs an asset search and forwards to "success", "errorSearch",
 * "sessionExpired" or "fatalError". It builds custom-field criteria and folder criteria from the
 * request and session, passes them to SearchFacade to get a Search, applies the user's sort
 * preference and page size, then stores the current page of assets and display helpers in the
 * session. The folder scope comes from a path taken from the request parameter, the request
 * attribute or the session, plus a searchMode that can narrow or widen it. Searches with and
 * without hits are both recorded through QuickSearch. Subclasses can override the criteria
 * builders and the setupExtendedSearchView hook.
 */
package se.c2.web.search.actions;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.swing.tree.TreePath;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.customfield.DomainCustomField;
import se.c2.business.customfield.DomainValues;
import se.c2.business.entity.tree.XMTreeNode;
import se.c2.business.entity.user.UserOption;
import se.c2.business.entity.user.role.Role;
import se.c2.business.entity.user.role.RoleManager;
import se.c2.business.hierarchy.FileLibraryAdmin;
import se.c2.business.hierarchy.HierarchyException;
import se.c2.business.hierarchy.PathHierarchyException;
import se.c2.business.permissionFolder.FolderManager;
import se.c2.business.permissionFolder.FolderManagerImpl;
import se.c2.business.results.AssetSet;
import se.c2.business.search.CustomFieldCriteria;
import se.c2.business.search.CustomFieldCriteriaCollection;
import se.c2.business.search.ExtraFilterCriteria;
import se.c2.business.search.FoldersCriteria;
import se.c2.business.search.Search;
import se.c2.business.search.SearchFacade;
import se.c2.business.selection.SelectionFacade;
import se.c2.business.util.BusinessConstants;
import se.c2.exceptions.search.SearchException;
import se.c2.exceptions.user.ExpiredSessionException;
import se.c2.exceptions.user.SessionException;
import se.c2.util.resources.RM;
import se.c2.web.actions.NavigableAction;
import se.c2.web.folder.FolderPaths;
import se.c2.web.permissionFolder.util.FolderUtil;
import se.c2.web.preview.actions.NavigationContext;
import se.c2.web.results.actions.util.AssetInformation;
import se.c2.web.results.actions.util.ButtonsVisibility;
import se.c2.web.results.util.NavigationData;
import se.c2.web.results.util.NavigationMode;
import se.c2.web.results.util.SearchResultsUtil;

public class BasicSearch extends NavigableAction {

	private static final Logger logger = LoggerFactory.getLogger(BasicSearch.class);

	/**
	 * Set and cleared through the public methods below; while it is non-null, setupSearch attaches
	 * it to every Search it builds.
	 */
	private ExtraFilterCriteria ef = null;

	@Override
	public ActionForward process(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request,
			final HttpServletResponse response) throws ServletException, IOException {

		logger.debug("Processing basic search");

		HttpSession httpSession = request.getSession();
		String filter = request.getParameter("filter");

		// Any "meny" parameter value, even an empty one, yields "true"; when the parameter is
		// absent the attribute is the empty string.
		request.setAttribute("meny", request.getParameter("meny") != null ? "true" : "");

		Map<Integer,String> sortOptions = SearchResultsUtil.INSTANCE.getSortOptions();
		request.setAttribute("sortOptions", sortOptions);

		String pageName;

		Search search = null;
		// Any failure other than an expired session forwards to "errorSearch" before sorting and
		// paging take place.
		try {
			search = setupSearch(request, filter);
		} catch (ExpiredSessionException exps) {
			exps.printStackTrace();
			return mapping.findForward("sessionExpired");
		} catch (Exception e) {
			e.printStackTrace();
			return mapping.findForward("errorSearch");
		}
		if (search != null) {

			// The sort criterion and direction are applied to the search before its size is read
			// or a page of assets is fetched.
			int sortCriteriaIndexId = getSortOrder(search, request);

			search.setSortCriteria(sortCriteriaIndexId);

			Integer defaultSize = setDefaultAssetsPerPage(httpSession);

			try {

				int quantity = search.getSize();

				// Stored as a string, e.g. 42 hits gives "42".
				httpSession.setAttribute("totalAssets", "" + quantity);

				pageName = request.getParameter("page") == null ? "Results" : request.getParameter("page");
				NavigationData navigation = createNavigationData(defaultSize, quantity, sortCriteriaIndexId);
				NavigationContext navigationContext = createNavigation(pageName, search, navigation);
				navigationContext.setSessionAttributes(request);
				AssetInformation assetInformation = new AssetInformation();
				ButtonsVisibility buttonsVisibility = new ButtonsVisibility();

				setSessionAttributes(httpSession, pageName, search, navigation, buttonsVisibility, assetInformation);
				handleNavigation(request, search);

				// With zero hits, errorSearch still records the criteria, using success flag 0.
				if (quantity != 0) {
					return presentSearchResults(request, search, navigation, assetInformation, httpSession, mapping);

				} else {
					return errorSearch(request, mapping);
				}

			} catch (SearchException se1) {
				request.setAttribute("errorMsg", RM.getString("Exceptions", se1.getCode()));
				logger.error("BasicSearch: fatalError Exception: " + se1);
				return mapping.findForward("fatalError");
			}

		}
		// Reached only when setupSearch returned null.
		request.setAttribute("errorMsg", "0");
		logger.error("BasicSearch: errorSearch");
		return mapping.findForward("errorSearch");

	}

	/**
	 * Stores the button-visibility and asset-information objects in the session for the results
	 * page.
	 */
	private void setSessionAttributes(HttpSession httpSession, String pageName, Search search, NavigationData navigation, ButtonsVisibility bv, AssetInformation ai) {
		httpSession.setAttribute("buttonsVisibility", bv);
		httpSession.setAttribute("aseetInfo", ai);
	}

	private ActionForward presentSearchResults(final HttpServletRequest request, Search search, NavigationData navigation, AssetInformation ai, HttpSession httpSession, ActionMapping mapping) throws SearchException {

		// Records the search with success flag 1; this rebuilds the custom-field criteria from the
		// request a second time.
		saveThisSearch(1, request);
		AssetSet assetSet = search.getAssets(navigation.getFirstAssetInPage(), navigation.getLastAssetInPage());

		navigation.getDisplayMode().loadCustomFields(assetSet, request);

		try {

			// Marks assets that are already in the user's active selection; a SessionException is
			// wrapped as SearchException, which process turns into the "fatalError" forward.
			assetSet.setSelected(SelectionFacade.getActiveSelection(engine.getSession()).getAssetIds());
			httpSession.setAttribute("assets", assetSet);

		} catch (SessionException e) {
			throw new SearchException(e);
		}

		return mapping.findForward("success");
	}

	private ActionForward errorSearch(final HttpServletRequest request, final ActionMapping mapping) {

		saveThisSearch(0, request);
		String errorMsg = RM.getString("Error", "error0");
		request.setAttribute("errorMsg", errorMsg);
		logger.debug("BasicSearch: empty results");
		return mapping.findForward("errorSearch");

	}

	private NavigationData createNavigationData(Integer defaultSize, int qtty, int sortCriteriaIndexId) {
		// Page size and total hit count determine the page range used later by
		// presentSearchResults.
		NavigationData navigation = new NavigationData(defaultSize.intValue(), qtty);
		navigation.setSortBy(sortCriteriaIndexId);
		NavigationMode displayMode = NavigationMode.getPageMode("Results");
		navigation.setDisplayMode(displayMode);
		return navigation;
	}

	/**
	 * The search is created first, then the extended-view hook runs, then the extra filter is
	 * attached if one is set.
	 */
	private Search setupSearch(final HttpServletRequest request, String filter) throws Exception {

		Search search = createSearch(request);

		logger.debug("Finished filtering assets");

		setupExtendedSearchView(request);

		if (ef != null) {
			search.setExtraFilterCriteria(ef);
		}
		return search;
	}

	/**
	 * The direction comes from the "sortOrder" option via Boolean.valueOf, so only "true" in any
	 * letter case means descending. A blank "sortMode" option picks a default: one client sorts by
	 * file name and keeps the stored direction, while every other client sorts by insertion date,
	 * forced descending, with "sortOrderDesc" set on the request. A non-blank option is parsed as
	 * the criterion index, e.g. "3" gives 3, and a non-numeric value throws NumberFormatException.
	 */
	private int getSortOrder(Search search, HttpServletRequest request) throws NumberFormatException {
		String userName = engine.getUserName();

		UserOption userOption = new UserOption();
		String userPreferredSortMode = userOption.getOptionValue(userName, "sortMode");
		boolean descSortOrder = Boolean.valueOf(userOption.getOptionValue(userName, "sortOrder"));
		search.setDesc(descSortOrder);
		int sortCriteriaIndexId;
		if (userPreferredSortMode.trim().length() == 0) {
			if (RM.getClientName().equalsIgnoreCase("tiger")) {
				sortCriteriaIndexId = BusinessConstants.FILE_NAME;
			} else {
				sortCriteriaIndexId = BusinessConstants.INSERTION_DATE;
				search.setDesc(true);
				request.setAttribute("sortOrderDesc", true);
			}
		} else {
			sortCriteriaIndexId = new Integer(userPreferredSortMode).intValue();
		}
		return sortCriteriaIndexId;

	}

	/**
	 * The session value "assetsXPage" overrides the default, e.g. "50" gives 50; a null or empty
	 * value keeps the default, and a non-numeric value throws NumberFormatException.
	 */
	private Integer setDefaultAssetsPerPage(HttpSession httpSession) throws NumberFormatException {
		Integer defaultSize = BusinessConstants.DEFAULT_ASSETS_PER_PAGE;
		String actualView = (String) httpSession.getAttribute("assetsXPage");
		if (actualView != null && !actualView.isEmpty()) {
			defaultSize = new Integer(actualView);
		}
		return defaultSize;
	}

	/**
	 * Saves one QuickSearch entry for each criterion value that passes isGenericOrEmpty, with the
	 * user name and field id. A criterion with three accepted values therefore produces three
	 * entries. The success flag is 1 when results were found and 0 when none were.
	 */
	private void saveThisSearch(int success, final HttpServletRequest req) {
		CustomFieldCriteriaCollection searchParams = createCustomFieldsCriteria(req);
		String criteriaValue;

		for (CustomFieldCriteria customFieldCriteria : searchParams.getCFCriterias())

			for (String cfValue : customFieldCriteria.getCfValueST()) {
				criteriaValue = cfValue;

				if (isGenericOrEmpty(criteriaValue, customFieldCriteria)) {
					// For domain-aware custom fields, store the display value instead of the code
					if (customFieldCriteria.getCustomField() instanceof DomainCustomField) {
						criteriaValue = getDomainCriteriaValue(customFieldCriteria, criteriaValue);
					}

					QuickSearch.saveThisSearch(criteriaValue, engine.getUserName(), customFieldCriteria.getCustomFieldId() + "", success);
				}
			}

	}

	/**
	 * Looks up the code in the current language; when no element matches, the code itself is
	 * returned unchanged.
	 */
	private String getDomainCriteriaValue(CustomFieldCriteria customFieldCriteria, String criteriaValue) {
		DomainValues domainValues = ((DomainCustomField) customFieldCriteria.getCustomField()).getDomainValues();
		if (domainValues.getElementFromCode(criteriaValue, RM.getLanguage()) != null) {
			criteriaValue = domainValues.getElementFromCode(criteriaValue, RM.getLanguage()).getElement();
		}
		return criteriaValue;
	}

	/**
	 * Returns true when the value is worth recording: it is non-empty and is not the placeholder
	 * "Any" for fields 107 or 116, or "#" for field 115.
	 */
	private boolean isGenericOrEmpty(String value, CustomFieldCriteria cfc) {
		return !value.isEmpty() && !(cfc.getCustomFieldId() == 107 && value.equals("Any")) && !(cfc.getCustomFieldId() == 116 && value.equals("Any")) && !(cfc.getCustomFieldId() == 115 && value.equals("#"));
	}

	/**
	 * Replaces any previously set filter; it takes effect on the next search this action builds.
	 */
	public void setExtraFilterCriteria(String connector, String table, int customfieldId) {
		ef = new ExtraFilterCriteria(connector, table, customfieldId);
	}

	public ExtraFilterCriteria getExtraFilterCriteria() {
		return ef;
	}

	public void removeExtraFilterCriteria() {
		ef = null;
	}

	/**
	 * The criteria pass through countryAccess for the current language before the search is
	 * created, and the search gets the folder criteria, the "AssetId" request parameter and the
	 * type "Asset".
	 */
	private Search createSearch(HttpServletRequest req) throws Exception {

		CustomFieldCriteriaCollection searchParams = createCustomFieldsCriteria(req);
		FoldersCriteria folders = createFoldersCriteria(req);
		SearchFacade searchFacade = new SearchFacade(engine.getSession());

		searchParams = searchFacade.countryAccess(searchParams, RM.getLanguage());

		return searchFacade.createSearch(searchParams, folders, req.getParameter("AssetId"), "Asset");
	}

	/**
	 * Resolves the folder scope. With no searchMode, the path is remembered in the session as
	 * "Originalpath", so later "currentFolder" or "subFolder" searches return to it. A non-empty
	 * path is resolved to a tree node; a resolution error is only printed, which leaves the node
	 * null. An empty or missing path falls back to the root folder, or to the role's folder root
	 * when the permission tree is enabled, and includes subfolders.
	 */
	protected FoldersCriteria createFoldersCriteria(HttpServletRequest req) throws Exception {
		FoldersCriteria folders = new FoldersCriteria();
		HttpSession httpSession = req.getSession();
		boolean subFolders = false;

		logger.debug("BasicSearch.createFoldersCriteria() :: Init OK");

		String searchMode = req.getParameter("searchMode");

		// Fall back to the request attribute when no parameter was sent
		if (searchMode == null) {
			searchMode = (String) req.getAttribute("searchMode");
		}

		String path = getPath(req, httpSession);

		logger.debug("BasicSearch.createFoldersCriteria() :: searchMode = " + searchMode);

		if (searchMode == null) {
			httpSession.setAttribute("Originalpath", path);
		}

		XMTreeNode node = null;

		// folder hierarchy for searches
		if (path != null && !path.isEmpty()) {
			logger.debug("BasicSearch.createFoldersCriteria() ::  Path was NOT NULL or empty third time.");
			try {
				// Path "1" is not resolved to a node.
				if (!path.equals("1")) {
					node = getTreeNode(path);
					httpSession.setAttribute("folderNode", node);
					logger.debug("BasicSearch.createFoldersCriteria() :: Node set.");
				}
			} catch (HierarchyException e) {
				e.printStackTrace();
			}
		} else {
			logger.debug("BasicSearch.createFoldersCriteria() :: Path was NULL or empty third time.");
			path = FoldersCriteria.getRootFolder();
			if (FolderUtil.enablePermissionFolderTree()) {
				RoleManager rm = AirportContext.context().getRoleManager();
				Role role = rm.getRoleInstance(engine.getRole());
				path = rm.getFolderRoot(role.getId()) + "";
				folders.setCurrentRootFolder(new Integer(path));
			}
			subFolders = true;
		}

		if (searchMode != null) {

			logger.debug("BasicSearch.createFoldersCriteria() :: SearchMode = " + searchMode);

			// "currentFolder" and "subFolder" restore the remembered path and resolve the node if
			// it is still null; they differ in whether subfolders are included. "allFolders"
			// resets the path to the root and clears the displayed folder path. Any other value
			// leaves the path and subFolders as they were.
			switch (searchMode) {
			case "currentFolder":
				logger.debug("BasicSearch.createFoldersCriteria() :: Include current folder only.");

				subFolders = false;
				req.setAttribute("enableWhereToSearch", false);

				if (httpSession.getAttribute("Originalpath") != null) {
					path = (String) httpSession.getAttribute("Originalpath");
				}

				if (node == null) {
					node = getTreeNode(path);
				}
				break;

			case "subFolder":
				logger.debug("BasicSearch.createFoldersCriteria() :: Include subfolders.");

				subFolders = true;

				req.setAttribute("subFolder", "true");
				req.setAttribute("enableWhereToSearch", true);

				if (httpSession.getAttribute("Originalpath") != null) {
					path = (String) httpSession.getAttribute("Originalpath");
				}

				if (node == null) {
					node = getTreeNode(path);
				}
				break;

			case "allFolders":

				logger.debug("BasicSearch.createFoldersCriteria() :: Include all folders.");

				subFolders = true;
				path = FoldersCriteria.getRootFolder();
				if (FolderUtil.enablePermissionFolderTree()) {
					RoleManager rm = new RoleManager();
					Role role = AirportContext.context().getRoleManager().getRoleInstance(engine.getRole());
					path = rm.getFolderRoot(role.getId()) + "";
					folders.setCurrentRootFolder(new Integer(path));
				}
				req.setAttribute("enableWhereToSearch", false);

				httpSession.setAttribute("path", path);
				httpSession.removeAttribute("folderPath");
				break;
				
			default:
				break;
			}

			// Restricted child nodes come from the resolved node's id, or, for "allFolders" or
			// when no node was found, from the path parsed as an integer. For example, "5" gives
			// 5, while a dotted path such as "1.3" throws NumberFormatException.
			if (FolderUtil.enablePermissionFolderTree()) {
				FolderManagerImpl impl = new FolderManagerImpl();
				Role role = AirportContext.context().getRoleManager().getRoleInstance(engine.getRole());
				int tmpNode;
				if (node != null && !searchMode.equals("allFolders")) {
					tmpNode = node.getId();
				} else {
					tmpNode = Integer.parseInt(path);
				}
				String[] lookNodes = ((FolderManager) impl).getRestrictedChildNodes(role.getId(), tmpNode);
				folders.setLookNode(lookNodes);
			}

		}

		// The final path and subfolder flag go into the session, so a later request without a path
		// falls back to them through getSessionPath.
		httpSession.setAttribute("path", path);
		httpSession.setAttribute("searchInSubFolders", subFolders);

		folders.setSubFolders(subFolders);

		folders.addFolders(path);

		logger.debug("BasicSearch.createFoldersCriteria() :: Complete. Returning...");

		return folders;
	}

	/**
	 * The base criteria hold only the external-role restriction on INSERTION_BY and are otherwise
	 * empty; AdvancedSearch overrides this to add the form's fields.
	 */
	public CustomFieldCriteriaCollection createCustomFieldsCriteria(HttpServletRequest req) throws ExpiredSessionException {
		CustomFieldCriteriaCollection criterias = new CustomFieldCriteriaCollection();

		if (engine.getClient().equalsIgnoreCase("myairport") && engine.getRole().contains("_EXT")) {

			// External users can only retrieve content added by them
			criterias.addSearchCustomFieldsCriteria(BusinessConstants.INSERTION_BY.intValue(), engine.getSession().getUser().getLogin(), "Equals");

		}

		return criterias;
	}

	/**
	 * Paths starting with "3." get the prefix "1.", e.g. "3.7" becomes "1.3.7". The method returns
	 * the last component of the tree path, which is the deepest node.
	 */
	public static XMTreeNode getTreeNode(String path) throws PathHierarchyException, HierarchyException {
		if (path.startsWith("3.")) {
			path = "1." + path;
		}
		FileLibraryAdmin fla = new FileLibraryAdmin();
		TreePath tp = fla.getTreePath(path);
		int count = tp.getPathCount();
		return (XMTreeNode) tp.getPathComponent(count - 1);
	}

	/**
	 * Empty hook, called by setupSearch after the search has been created.
	 */
	protected void setupExtendedSearchView(final HttpServletRequest request) {

	}

	/**
	 * Precedence is the request parameter, then the request attribute, then the session "path".
	 * Only a path found in the request updates the displayed folder name.
	 */
	private String getPath(HttpServletRequest req, HttpSession httpSession) throws HierarchyException {
		String path = req.getParameter("path");

		logger.debug("BasicSearch.createFoldersCriteria() :: Got searchMode.");
		if (path == null) {
			path = getRequestPath(req);
		}

		if (path == null) { // Path was neither sent as a parameter nor set as a request attribute
			path = getSessionPath(httpSession);
		} else {
			setDisplayPath(path, httpSession);
		}

		logger.debug("BasicSearch.createFoldersCriteria() :: Path (final) = " + path);
		return path;
	}

	private void setDisplayPath(String path, HttpSession httpSession) throws HierarchyException {
		logger.debug("BasicSearch.createFoldersCriteria() :: Path was NOT NULL second time.");
		// folder hierarchy to display only
		if (!path.isEmpty()) {
			logger.debug("BasicSearch.createFoldersCriteria() :: Path (second time) = " + path);
			httpSession.setAttribute("folderPath", FolderPaths.getPathNameToDisplay(path));
			logger.debug("BasicSearch.createFoldersCriteria() :: Folder name set.");
		}
	}

	private String getSessionPath(HttpSession httpSession) {
		logger.debug("BasicSearch.createFoldersCriteria() :: Path was NULL second time.");
		logger.debug("BasicSearch.createFoldersCriteria() :: (Path in session == NULL) = " + (httpSession.getAttribute("path") == null));
		return (String) httpSession.getAttribute("path");
	}

	private String getRequestPath(HttpServletRequest req) {
		logger.debug("BasicSearch.createFoldersCriteria() :: Path was NULL first time.");
		return (String) req.getAttribute("path");

	}

}
