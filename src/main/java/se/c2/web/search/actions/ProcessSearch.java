/*
 * Runs the advanced search submitted from the form that PrepareSearch sets up. createTreeSearch
 * turns the request parameters into custom-field criteria through createSearchFormParameters,
 * using the field collection PrepareSearch cached in the session. It then scopes the search by
 * folder from the session "path" and the "searchMode" parameter. process sets the page size and
 * stores navigation, context keys and helper objects in the HTTP session. When there are hits, it
 * loads the first page of assets for the results page.
 */
package se.c2.web.search.actions;

import java.io.IOException;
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

import se.c2.business.customfield.CustomField;
import se.c2.business.customfield.CustomFieldCollection;
import se.c2.business.customfield.CustomFieldManager;
import se.c2.business.customfield.DescriptorPanelBuilder;
import se.c2.business.customfield.DescriptorPanelBuilderFactory;
import se.c2.business.entity.user.Session;
import se.c2.business.results.AssetSet;
import se.c2.business.search.CustomFieldCriteriaCollection;
import se.c2.business.search.FoldersCriteria;
import se.c2.business.search.Search;
import se.c2.business.search.SearchFacade;
import se.c2.business.selection.SelectionFacade;
import se.c2.business.util.RequestParametersConvertor;
import se.c2.exceptions.search.SearchException;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;
import se.c2.web.results.actions.util.AssetInformation;
import se.c2.web.results.actions.util.ButtonsVisibility;
import se.c2.web.results.util.NavigationData;
import se.c2.web.results.util.NavigationMode;

public class ProcessSearch extends EngineAction
{
	private static final Logger logger = LoggerFactory.getLogger(ProcessSearch.class.getName());

	@Override
    public ActionForward process(ActionMapping mapping,
								 ActionForm form,
								 HttpServletRequest request,
								 HttpServletResponse response)
	throws ServletException, IOException
	{
		Search search = null;
		Session session = null;
		HttpSession httpSession = request.getSession();
		session = engine.getSession();

		SearchFacade searchFacade = new SearchFacade(session);

		try
		{
			// Any exception while building the search is printed and forwards to "error" rather
			// than to the search error pages.
			search = createTreeSearch(request, searchFacade);
		}
		catch(Exception e)
		{
			e.printStackTrace();

			return mapping.findForward("error");
		}

		if (search != null)
		{
			// The page size is that of the results page in its display mode. A non-empty
			// "assetsXPage" in the session overrides it.
			Integer defaultSize = NavigationMode.getPageMode("Results").getPageSize("Results");
			String actualView = (String) httpSession.getAttribute("assetsXPage");

			if((actualView != null) && (!actualView.isEmpty()))
			{
				defaultSize = new Integer(actualView);
			}

			try
			{
				int qtty = search.getSize();

				// Stored as text, for example "45".
				httpSession.setAttribute("totalAssets", ""+qtty);

				NavigationData navigation = new NavigationData(defaultSize.intValue(),qtty);
				NavigationMode displayMode = NavigationMode.getPageMode("Results");
				navigation.setDisplayMode(displayMode);

				// The key carries the search id, for example "Results7Navigation" for search 7, so
				// the navigation data of different searches is kept apart.
				httpSession.setAttribute("Results"+search.getSearchId()+"Navigation", navigation);
				ButtonsVisibility bv = new ButtonsVisibility();
				httpSession.setAttribute("buttonsVisibility", bv);
				AssetInformation ai = new AssetInformation();
				httpSession.setAttribute("aseetInfo", ai);
				httpSession.setAttribute("whoToCall", "Results");
				httpSession.setAttribute("context", "se.c2.business.search.Search");
				httpSession.setAttribute("contextId", search.getSearchId());

				if (qtty != 0)
				{
					// Only the assets of the current page are fetched, using the first and last
					// indexes that NavigationData computed.
					AssetSet assetSet = search.getAssets(navigation.getFirstAssetInPage(), navigation.getLastAssetInPage());

					// Only the custom fields AssetInformation lists are loaded onto those assets.
					List<Integer> cfIds = ai.getAllCustomFieldsIds();

					logger.debug("Loading custom fields: " + cfIds.toString());

					assetSet.loadCustomFieldValues(cfIds);
					// Flags the assets of this set that are in the active selection.
					assetSet.setSelected(SelectionFacade.getActiveSelection(session).getAssetIds());

					httpSession.setAttribute("assets", assetSet);

			        return mapping.findForward("success");
				}
				else
				{
					// no results found
					String errorMsg = RM.getString("Error","error0");
					request.setAttribute("errorMsg", errorMsg);
					return mapping.findForward("errorSearch");
				}
			}
			catch(SearchException se1)
			{
				request.setAttribute("errorMsg", RM.getString("Exceptions", se1.getCode()));
				return mapping.findForward("fatalError");
			}
		} else // error in search
		{
			request.setAttribute("errorMsg", "0");
			return mapping.findForward("errorSearch");
		}
	}

	private Search createTreeSearch(HttpServletRequest  req, SearchFacade searchFacade) throws Exception
	{
		// Cached by PrepareSearch; when absent, createSearchFormParameters adds no form criteria.
		CustomFieldCollection cfCollection = (CustomFieldCollection) req.getSession().getAttribute("searchCFCollection");
		Map<String, String[]> hashParameters = RequestParametersConvertor.loadAllParameters(req);
		CustomFieldCriteriaCollection searchParams = createSearchFormParameters(cfCollection, hashParameters);

		FoldersCriteria folders = new FoldersCriteria();
		//select if we have to look in subfolders only or in all tree
		String searchMode = req.getParameter("searchMode");
		boolean subFolders = false;

		HttpSession httpSession = req.getSession();
		String path = (String) httpSession.getAttribute("path");

		//check if a path has been choosen
		if(path == null || path.isEmpty())
		{
			path = FoldersCriteria.getRootFolder();
			subFolders = true;
		}

		boolean searchInSubFolders = false;

		logger.debug("SEARCH MODE = " + searchMode);

		// Scope by case: without a path, the root folder with subfolders is searched. "subFolder"
		// keeps the path, adds subfolders and sets searchInSubFolders. "allFolders" switches to
		// the root with subfolders, resets the session "path" to the root, drops "folderPath" and
		// disables the where-to-search choice. Any other mode with a chosen path searches that
		// folder alone.
		if(searchMode != null)
		{
			if(searchMode.equals("subFolder"))
			{
				searchInSubFolders = true;

				// the default search scope in subfolders
				subFolders = true;
			}
			else if(searchMode.equals("allFolders"))
			{
				// special mode to whole folder tree
				subFolders = true;
				path = FoldersCriteria.getRootFolder();

				httpSession.setAttribute("path", path);
				httpSession.removeAttribute("folderPath");

				req.setAttribute("enableWhereToSearch", false);
			}
		}

		httpSession.setAttribute("searchInSubFolders", searchInSubFolders);

		folders.setSubFolders(subFolders);
		folders.addFolders(path);

		// The optional "AssetId" parameter is passed along with the criteria and the folder scope.
		return searchFacade.createSearch(searchParams, folders, req.getParameter("AssetId"), "Asset");
	}

	/**
	 * Each field of the collection adds one criterion. Its DescriptorPanelBuilder, chosen by the
	 * field's implementedBy value, reads the field's values from the parameter map. The operation
	 * is the type's default unless the map holds "date_<id>_Operation", whose first value then
	 * wins; for example, field 42 uses the value of "date_42_Operation" when that key is present.
	 */
	public CustomFieldCriteriaCollection createSearchFormParameters(CustomFieldCollection cfCollection, Map<String, String[]> hashParameters) throws Exception
	{
		CustomFieldCriteriaCollection searchParams = new CustomFieldCriteriaCollection();

		//External users of the myairport client only see their own files.
		if (engine.getClient().equalsIgnoreCase("myairport") && engine.getRole().contains("_EXT"))
		{
			searchParams.addSearchCustomFieldsCriteria(93, engine.getSession().getUser().getLogin(), "Equals");
		}

		if (cfCollection != null)
		{
			for(CustomField customField : cfCollection)
			{
				DescriptorPanelBuilder htmlCustomField = DescriptorPanelBuilderFactory.getInstance(customField.getImplementedBy(), customField);

				List<String> allValues = htmlCustomField.getValues(1, hashParameters);


				String operationSelected = CustomFieldManager.getDefaultOperation(customField.getType());

				String[] operations = hashParameters.get("date_" + customField.getId() + "_Operation");

				if (operations != null)
				{
					operationSelected = operations[0];
				}
				searchParams.addSearchCustomFieldsCriteria(customField.getId().intValue(), allValues, operationSelected);
			}
		}
		return searchParams;
    }
}
