/*
 * Prepares a confirmation for removing the selected assets from the folder stored in the session
 * as "folderNode". Each asset of the active selection is checked against that folder by its id
 * string. Those found are collected into a list and into a comma-separated id string for the
 * confirmation page. When none match, the selection flags on the session's "assets" set are
 * cleared and the "errorNoFiles" forward is taken. Hierarchy errors go to "error" with a message
 * looked up by the exception code.
 */
package se.c2.web.folder.actions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.tree.XMTreeNode;
import se.c2.business.entity.user.Session;
import se.c2.business.hierarchy.FileLibraryAdmin;
import se.c2.business.hierarchy.HierarchyException;
import se.c2.business.hierarchy.PathHierarchyException;
import se.c2.business.results.AssetSet;
import se.c2.business.selection.Selection;
import se.c2.business.selection.SelectionFacade;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;
import se.c2.web.results.util.SearchResultsUtil;

public class ConfirmRemoveFromFolder extends EngineAction
{
	public ActionForward process(	ActionMapping mapping, ActionForm form, HttpServletRequest request,	HttpServletResponse response)
		throws IOException, ServletException
	{
		Map<Integer,String> sortOptions = SearchResultsUtil.INSTANCE.getSortOptions();
		request.setAttribute("sortOptions", sortOptions);
		try 
		{
			HttpSession httpSession = request.getSession();			 
			Session session = Session.getSession();
			Selection selection = SelectionFacade.getActiveSelection (session);		
			
			AssetSet assets = selection.getAssets();
			
			XMTreeNode node = (XMTreeNode)(httpSession.getAttribute("folderNode"));
			// FileLibraryAdmin identifies the folder by its node id in string form.
			String path = String.valueOf(node.getId());
			FileLibraryAdmin fla = new FileLibraryAdmin ();
			List<Asset> removableAssets = new ArrayList<Asset>();
			String assetIds = "";
			for (Asset childAsset: assets.getAssets())
			{
				if (fla.assetExists(path, childAsset.getAssetIdStr()))
				{
					// For assets 5 and 9 this builds "5,9,"; the trailing comma is trimmed below,
					// giving "5,9".
					assetIds += childAsset.getAssetIdStr() + ",";
					removableAssets.add(childAsset);
				}
			}
			if (assetIds.endsWith(","))
				assetIds  = assetIds.substring(0, assetIds.length() - 1);
			// An empty string means that no selected asset lives in this folder.
			if ("".equals(assetIds))
			{
				// The local variable is reused for the result set shown in the session, and each
				// asset in it is unselected.
				assets = (AssetSet)request.getSession().getAttribute("assets");
				if (assets != null)
				for (Asset asset : assets.getAssets())
				{
					assets.setUnSelected (asset.getAssetId ());
				}
				request.setAttribute("noValidFilesToRemove", "true");
				return mapping.findForward("errorNoFiles");
			}
			else
			{
				request.setAttribute("folderName",node.getName());
				request.setAttribute("removableAssets",removableAssets);
				request.setAttribute("assetIds",assetIds);
				return mapping.findForward("success");				
			}
		}
		catch (PathHierarchyException pe)
		{
			request.setAttribute("errorMsg", RM.getString("Exceptions", pe.getCode()));
			return mapping.findForward("error");
		}
		catch (HierarchyException ex){
			request.setAttribute("errorMsg", RM.getString("Exceptions", ex.getCode()));
			return mapping.findForward ("error");
		}
	}
}
