/*
 * Adds every asset of the user's active selection to the folder whose path is stored in the HTTP
 * session under "path", then refreshes the current search results page so the view shows the
 * change. process reads the selection and the path, calls the static addAssetsIntoFolder, puts the
 * sort options on the request and passes the selected ids to updateSearchResults. A
 * SearchException or HierarchyException leads to the "errorMsg" forward; in the hierarchy case the
 * message is looked up by the exception code.
 */
package se.c2.web.folder.actions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.swing.tree.TreePath;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.business.entity.asset.Asset;
import se.c2.business.hierarchy.FileLibraryAdmin;
import se.c2.business.hierarchy.HierarchyException;
import se.c2.business.results.AssetSet;
import se.c2.business.results.ResultsFacade;
import se.c2.business.search.Search;
import se.c2.business.selection.Selection;
import se.c2.business.selection.SelectionFacade;
import se.c2.exceptions.search.SearchException;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;
import se.c2.web.results.util.NavigationData;
import se.c2.web.results.util.SearchResultsUtil;

public class AddAssetsIntoFolder extends EngineAction
{
	public ActionForward process (ActionMapping mapping, ActionForm form, HttpServletRequest request,
									HttpServletResponse response)
								throws ServletException, IOException
	{		
		try
		{
			
			HttpSession httpSession = request.getSession();
			 
			Selection selection = SelectionFacade.getActiveSelection (engine.getSession());		
			AssetSet assets     = selection.getAssets();	
			
			// An earlier request must have set this path string in the session;
			// addAssetsIntoFolder resolves it to a TreePath.
			String path         = (String) httpSession.getAttribute("path");			
			addAssetsIntoFolder (assets, path);
			
			
			Map<Integer,String> sortOptions = SearchResultsUtil.INSTANCE.getSortOptions();
			request.setAttribute("sortOptions", sortOptions);
			
			updateSearchResults(selection.getAssetIds(), request);			
			
			return mapping.findForward ("success");
		}
		catch(SearchException e)
		{
			return mapping.findForward("errorMsg");
		}
		catch (HierarchyException he)
		{
			request.setAttribute("errorMsg", RM.getString("Exceptions", he.getCode()));
			he.printStackTrace();
			return mapping.findForward("errorMsg");
		}
	}
	
	/**
	 * The path is resolved once and wrapped in a one-element list that is reused for every asset.
	 * An asset whose current folder paths already contain the target is skipped, so running this
	 * twice over the same selection adds nothing the second time. Nothing here undoes the assets
	 * already handled when a HierarchyException propagates.
	 */
	public static void addAssetsIntoFolder (AssetSet assetSet, String _path)
		throws se.c2.business.hierarchy.HierarchyException
	{
		Enumeration<Asset> assets = assetSet.assets();
		FileLibraryAdmin fla = new FileLibraryAdmin();
		TreePath path = fla.getTreePath(_path);
		List<TreePath> newFolders = new ArrayList<TreePath>();
		newFolders.add(path);
		while (assets.hasMoreElements())
		{
			Asset asset = assets.nextElement();
			// cannot add an asset twice to the same folder
			List<TreePath> folders = fla.getTreePaths (asset);
			if (!folders.contains(path))
			{
				asset.addFolders(newFolders);
			}
		}
	}
	
	/**
	 * Updates the search Results.
	 * @param selectedAssetIds
	 * @param req
	 * @throws SearchException
	 */
	private void updateSearchResults(List<Integer> selectedAssetIds, HttpServletRequest req) throws SearchException
	{
		HttpSession httpSession = req.getSession();
		ResultsFacade resultsFacade = new ResultsFacade();
		Search search = resultsFacade.getCurrentSearch();
		if (search != null)
		{
			String whoToCall = "Results";			 
			// The navigation state is keyed by search id, so search id 42 gives
			// "Results42Navigation". If there is no current search or no navigation entry, the
			// session is left unchanged.
			NavigationData navigation = (NavigationData)(httpSession.getAttribute(whoToCall + search.getSearchId() + "Navigation"));
			if (navigation != null) 
			{
			 	// The sort criteria are reapplied and the total is recounted before the page
			 	// bounds are read, so the page is fetched with the updated navigation.
			 	search.setSortCriteria (navigation.getSortBy());
			 	int total = search.getSize();
				navigation.setTotalItems (total);                 
	
				httpSession.setAttribute (whoToCall + search.getSearchId() + "Navigation", navigation);
				AssetSet assetSet = search.getAssets ( navigation.getFirstAssetInPage(), navigation.getLastAssetInPage() );
				// Selection flags are applied only when the search has results.
				if (total != 0)
					assetSet.setSelected (selectedAssetIds); 
				
				// These session attributes describe the refreshed page: its assets, the caller
				// key, and the search class and id as context.
				httpSession.setAttribute("assets",assetSet);
				httpSession.setAttribute("whoToCall", whoToCall);
				httpSession.setAttribute ("context","se.c2.business.search.Search");
				httpSession.setAttribute ("contextId",search.getSearchId());
			}
		}
	}	
}
