package se.c2.web.search.actions;

import com.google.common.base.Strings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.customfield.CustomField;
import se.c2.business.customfield.DomainCustomField;
import se.c2.business.entity.permissions.RoleAccess;
import se.c2.business.entity.user.Session;
import se.c2.business.entity.user.role.Role;
import se.c2.business.results.AssetSet;
import se.c2.business.search.CriteriaOperation;
import se.c2.business.search.CustomFieldCriteria;
import se.c2.business.search.CustomFieldCriteriaCollection;
import se.c2.business.search.FoldersCriteria;
import se.c2.business.search.Search;
import se.c2.business.search.SearchFacade;
import se.c2.business.selection.SelectionFacade;
import se.c2.business.util.BusinessConstants;
import se.c2.exceptions.cache.CacheException;
import se.c2.exceptions.search.SearchException;
import se.c2.monitoring.StatisticsData;
import se.c2.util.resources.RM;
import se.c2.web.actions.NavigableAction;
import se.c2.web.permissionFolder.NodeFolder;
import se.c2.web.permissionFolder.util.FolderUtil;
import se.c2.web.preview.actions.NavigationContext;
import se.c2.web.results.util.NavigationData;
import se.c2.web.results.util.NavigationMode;
import se.c2.web.results.util.SearchResultsUtil;

/**
 * Struts action behind the quick search bar and the advanced search page. The "field" parameter
 * picks the mode: SPECIFIC_CUSTOMFIELDS, ALL_CUSTOMFIELDS, or a custom field id.
 */
public class QuickSearch extends NavigableAction {

	private static final Logger logger = LoggerFactory.getLogger(QuickSearch.class);
	private static final int SPECIFIC_CUSTOMFIELDS = -2;
	private static final int ALL_CUSTOMFIELDS = -1;
	
	/**
	 * Method process
	 * @param mapping ActionMapping
	 * @param form ActionForm
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @return ActionForward
	 * @throws ServletException
	 * @throws IOException
	 */
	@Override
	public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Get input parameters
		
		logger.debug("Custom Field: " + request.getParameter("field"));
		logger.debug("Criteria:" + request.getParameter("criteria"));
		// A missing or empty field becomes "-1", which is ALL_CUSTOMFIELDS.
		String cf = Strings.isNullOrEmpty(request.getParameter("field")) ? "-1" : request.getParameter("field");
		String criteria = Strings.nullToEmpty(request.getParameter("criteria")).trim();
		// The 'Quick Link' feature adds the selected option here
		String criteriaOption = Strings.nullToEmpty(request.getParameter("criteriaOption"));
		String criteriaIndex = Strings.nullToEmpty(request.getParameter("criteriaIndex"));
		
		Strings.nullToEmpty(request.getParameter("filter"));
		Map<Integer, String> sortOptions = SearchResultsUtil.INSTANCE.getSortOptions();
		request.setAttribute("sortOptions", sortOptions);
		
		// Blank input becomes the wildcard "*", so the search and the saved statistics never get
		// an empty term.
		if (criteria.trim().isEmpty()) {
			criteria = "*";
		}
		
		if (!criteria.isEmpty()) {
			// Doubles each single quote, e.g. O'Hare becomes O''Hare. The session copy in
			// searchCriteria holds this doubled form.
			criteria = criteria.replaceAll("'", "''");
		}
		
		if (criteriaIndex == null || criteriaIndex.isEmpty()) {
			criteriaIndex = "101";
		}
		
		HttpSession httpSession = request.getSession();
		httpSession.setAttribute("searchCriteria", criteria);
		SearchFacade sf = new SearchFacade(Session.getSession());
		sf.setSession(Session.getSession());
		// Create the filter for the folder
		FoldersCriteria foldersCriteria = createFoldersCriteria(request);
		
		// A non-numeric field value throws NumberFormatException, which this method does not
		// catch.
		int cfType = Integer.parseInt(cf);
		Search search = createSearch(cfType, criteria, sf, foldersCriteria,criteriaOption, criteriaIndex, request, httpSession, cf);

		if (search != null){
			// Set the search sort options
			// SortBy
			int sortCriteriaIndexId = getSortMode(engine.getUserName());
			boolean sortOrder = getSortOrder(engine.getUserName(), sortCriteriaIndexId);
			search.setDesc(sortOrder);
			search.setSortCriteria(sortCriteriaIndexId);
			
			Integer defaultSize = BusinessConstants.DEFAULT_ASSETS_PER_PAGE;
			
			// Inicialize the assetsXPage with the value of the session
			String actualView = Strings.nullToEmpty((String)httpSession.getAttribute("assetsXPage"));
			if ( !actualView.isEmpty() ) {
				defaultSize = new Integer(actualView);
			}
			
			String pageName = cf.equals(SPECIFIC_CUSTOMFIELDS+"") ? "AdvSearchResults": "Results";
			// Store search for later on
			httpSession.setAttribute("advSearch", search);
			
			// Lets get the results
			try {
				NavigationData navigation = new NavigationData(defaultSize.intValue(),search.getSize());
				navigation.setSortBy(sortCriteriaIndexId);

				NavigationContext navigationContext = createNavigation(pageName, search, navigation);

				// Forwarding to get assets
				NavigationMode displayMode = NavigationMode.getPageMode("Results");
				navigation.setDisplayMode(displayMode);

				navigationContext.setSessionAttributes(request);
				
				// Statistics record 1 for a search with hits and 0 for one without.
				if (search.getSize()!=0){//If search returns something
					saveThisSearch(criteria, engine.getUserName(), "qs", 1);
					
					return presentSearchResults(search, defaultSize, navigation, request, mapping);
					
				} else {
					saveThisSearch(criteria, engine.getUserName(), "qs", 0);
					String errorMsg = RM.getString("Error", "error0");
					request.setAttribute("errorMsg", errorMsg);
					return mapping.findForward("errorSearch");
				}
			} catch (SearchException se1) {
				se1.printStackTrace();
				// The SearchException code is used as the key into the "Exceptions" resource
				// bundle.
				request.setAttribute("errorMsg",RM.getString("Exceptions", se1.getCode()));
				return mapping.findForward("fatalError");
			}
		} else {
			// A null search gets the literal message "0" rather than a resolved text.
			request.setAttribute("errorMsg", "0");
			return mapping.findForward("errorSearch");
		}
	}
	
	/**
	 * Creates the search to the quick search bar and search in specific custom fields or all custom fields from the adv search page
	 * @param cfType
	 * @param criteria
	 * @param sf
	 * @param foldersCriteria
	 * @param criteriaOption
	 * @param criteriaIndex
	 * @param request
	 * @param httpSession
	 * @param cf
	 * @return Search
	 * @throws NumberFormatException
	 * @throws CacheException 
	 */
	private Search createSearch(int cfType, String criteria,
			SearchFacade sf, FoldersCriteria foldersCriteria,
			String criteriaOption, String criteriaIndex,
			HttpServletRequest request, HttpSession httpSession, String cf)
			throws NumberFormatException, CacheException {
		Search search = null;
		// Any value other than -2 or -1 is treated as a custom field id and handled by
		// getSingleFieldSearch.
		switch ( cfType ) {
			case SPECIFIC_CUSTOMFIELDS :
				logger.debug("Search specific fields");
				search = getMultiFieldSearch(request, httpSession, sf,criteria);
				break;
			case ALL_CUSTOMFIELDS:
				logger.debug("Search all fields");
				search = getAllFieldsSearch(search, criteria, sf, foldersCriteria, criteriaOption, criteriaIndex);
				break;
			default:
				search = getSingleFieldSearch(cf, criteria, sf, foldersCriteria);
				break;
		}
		return search;
	}

	/**
	 * Search in all the custom field
	 * @param search
	 * @param criteria
	 * @param sf
	 * @param foldersCriteria
	 * @param criteriaOption
	 * @param criteriaIndex
	 * @throws NumberFormatException
	 * @return Search
	 */
	private Search getAllFieldsSearch(Search search, String criteria,
			SearchFacade sf, FoldersCriteria foldersCriteria,
			String criteriaOption, String criteriaIndex)
			throws NumberFormatException {
		
		// Search ..
		search = createQSearch(criteria, sf, foldersCriteria);
		// If adv search and custom pulldown filter visible
		if (criteriaOption!=null && !criteriaOption.isEmpty()){
		    // The option is added as an exact "Equals" match on field criteriaIndex, joined with
		    // AND. A non-numeric index throws NumberFormatException.
		    CustomFieldCriteria customFieldCriteria = new CustomFieldCriteria(Integer.parseInt(criteriaIndex),criteriaOption,"Equals");
		    search.addCriteria(CriteriaOperation.AND,customFieldCriteria);
		}
		logger.debug("Search is created");
		return search;
	}
	
	/**
	 * Search in the fields indicated by the user
	 * @param request
	 * @param httpSession
	 * @param sf
	 * @param criteria
	 * @return search
	 */
	private Search getMultiFieldSearch(HttpServletRequest request,HttpSession httpSession, SearchFacade sf,String criteria){
		// The raw parameters go into the session as given, including null when absent. No folder
		// filter is passed in this mode.
		String sortOrder = request.getParameter("sortOrder");
		String media = request.getParameter("media");
		String words = request.getParameter("words");
		httpSession.setAttribute("searchSort", sortOrder);
		httpSession.setAttribute("searchMedia", media);
		httpSession.setAttribute("searchWords", words);
        Map<String, Object> param = new HashMap<>();
		
                param.put("SortOrder", sortOrder);
                param.put("Media", media);
                param.put("Words", words);
		
		// Search ..
		Search search = sf.createQSearch(criteria, param);
		return search;
	}
	
	/**
	 * Search in the specific custom field that indicates the user
	 * @param cf
	 * @param criteria
	 * @param sf
	 * @param foldersCriteria
	 * @return search
	 * @throws CacheException 
	 */
	 private Search getSingleFieldSearch(String cf,String criteria, SearchFacade sf,
 					FoldersCriteria foldersCriteria) throws CacheException, NumberFormatException {
		//Criteria for single custom field
        CustomField customField = CustomField.getInstance(new Integer(cf), RM.getLocale().getLanguage());
		// For Domain fields the typed text is mapped to a code. If no code matches, the string
		// "-1" is passed instead of a value list.
		CustomFieldCriteriaCollection cfCriterias = new CustomFieldCriteriaCollection();
		List<String> value = new ArrayList<String>();

		if (customField.getType().equals("Domain")) {
			String domainCriteria = ((DomainCustomField)customField).getCode(criteria);
			if (domainCriteria != null) {
				value.add(domainCriteria);
				cfCriterias.addSearchCustomFieldsCriteria(customField.getId().intValue(), value);
			} else {
				cfCriterias.addSearchCustomFieldsCriteria(customField.getId().intValue(), "-1");
			}
		}else if (customField.getType().equals("Date")){
			String dateCriteria;
			logger.debug("Original date: " + criteria);
			try {
				dateCriteria = SearchFacade.parseDate(criteria);
				value.add(dateCriteria);
				cfCriterias.addSearchCustomFieldsCriteria(customField.getId().intValue(), value);
			} catch (IllegalArgumentException e) {
				// With an unparsable date no criterion is added, so the search is limited only by
				// the folder criteria.
				logger.warn("An illegal date was introduced: "+criteria);
				// The date filter is not applied in this case
			}
		} else {
			value.add(criteria);
			cfCriterias.addSearchCustomFieldsCriteria(customField.getId().intValue(), value);
		}
		
		Search search = sf.createSearch(cfCriterias, foldersCriteria, "-1", "Asset");
		return search;
	}
	
	/**
	 * Method createQSearch	constructs a QSearch Object qs
	 * @param criteria String contains the keyword and/or custom field data to search for
	 * @param sf SearchFacade
	 * @param foldersCriteria FoldersCriteria, may be null
	 * @return Search
	 */
	protected Search createQSearch(String criteria, SearchFacade sf, FoldersCriteria foldersCriteria) {
		Search search;	
		// A null folders criteria selects the facade overload without a folder filter.
		if (foldersCriteria == null) {
			search = sf.createQSearch(criteria);
		} else {
			search = sf.createQSearch(criteria, foldersCriteria);
		}
		return search;
	}
	
	/**
	 * Method createFoldersCriteria
	 * @param req HttpServletRequest
	 * @return FolderCriteria
	 */
	public FoldersCriteria createFoldersCriteria(HttpServletRequest req) {		
		// get the RoleAccess object for the current user
		FoldersCriteria folders = RoleAccess.getRoleAccess(engine.getSession().getUser().getAirportRole()).getFolderCriteria();
		HttpSession httpSession = req.getSession();

		// Reset on every quick search. With folderPath removed, PrepareSearchResultsPage takes its
		// non-folder branch, "searchresultmore".
		req.setAttribute("enableWhereToSearch", false);
		httpSession.removeAttribute("folderPath");
		if (FolderUtil.enablePermissionFolderTree()) {
			Role role = AirportContext.context().getRoleManager().getRoleInstance(engine.getRole());
			int rootFolder = AirportContext.context().getRoleManager().getFolderRoot(role.getId());
			// With the permission folder tree enabled, the search is limited to the restricted
			// child nodes under the role's root folder.
			String[] lookNodes = AirportContext.context().getFolderManager().getRestrictedChildNodes(role.getId(), rootFolder);
			folders.setLookNode(lookNodes);
		}

		// search with the subfolders 
		folders.setSubFolders(true);
		return folders;
	}
	
	/** Saves the search made by the current user
	 * @param searchTerm
	 * @param username
	 * @param family
	 * @param successful
	 */
	public static void saveThisSearch(String searchTerm, String username, String family, int successful) {
		 // Statistics are saved only for certain client names, and only for a non-blank term.
		 if ((RM.getClientName().equalsIgnoreCase("2wglobal") || RM.getClientName().equalsIgnoreCase("rnb") || RM.getClientName().equalsIgnoreCase("boxer")) && !searchTerm.trim().isEmpty()){
				StatisticsData.saveSearchStatistics(searchTerm, username, family, successful);		
		 }
	}
	
	/**
	 * 
	 * @param search
	 * @param defaultSize
	 * @param navigation
	 * @param request
	 * @param mapping
	 * @return actionForward
	 * @throws SearchException
	 */
	private ActionForward presentSearchResults(Search search, int defaultSize, NavigationData navigation, 
			HttpServletRequest request, ActionMapping mapping) throws SearchException {
		// Loads only the first page, holding up to defaultSize assets.
		AssetSet assetSet= search.getAssets(1, defaultSize);
		
		navigation.getDisplayMode().loadCustomFields(assetSet, request);
		// Marks assets that are already in the user's active selection.
		assetSet.setSelected(SelectionFacade.getActiveSelection(engine.getSession()).getAssetIds());
		request.getSession().setAttribute("assets", assetSet);
      
		return mapping.findForward("success");
	}
	
	private String getFolderPathAsString(List<NodeFolder> folderPath) {
		// Joins node ids with dots, e.g. ids 3, 17, 42 give "3.17.42". An empty list gives "".
		StringBuilder pathBuilder = new StringBuilder("");
		Iterator<NodeFolder> iterator = folderPath.iterator();
		while (iterator.hasNext()) {
			NodeFolder folder = iterator.next();
			pathBuilder.append(folder.getNodeid());
			if (iterator.hasNext()) {
				pathBuilder.append(".");
			}
		 }
		return pathBuilder.toString();
	}
}
