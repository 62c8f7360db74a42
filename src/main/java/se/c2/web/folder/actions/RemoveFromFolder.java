/*
 * Removes the folder stored in the session under "path" from each asset listed in the
 * comma-separated "assetIds" parameter. Only ids that are also in the user's active selection are
 * handled. For each one, the asset's folder list is reloaded, the target path is taken out and the
 * rest is written back under the current role. Assets left in no folder are collected and passed
 * to DeleteFacade after the loop.
 */
package se.c2.web.folder.actions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.swing.tree.TreePath;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.AirportContext;
import se.c2.business.delete.DeleteFacade;
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.user.Session;
import se.c2.business.entity.user.role.Role;
import se.c2.business.hierarchy.FileLibraryAdmin;
import se.c2.business.hierarchy.HierarchyException;
import se.c2.business.selection.Selection;
import se.c2.business.selection.SelectionFacade;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;

public class RemoveFromFolder extends EngineAction
{


	public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request,
									HttpServletResponse response)
								throws IOException, ServletException
	{
	    try
		{
			String assetIds[] = request.getParameter ("assetIds").split(",");

			HttpSession httpSession = request.getSession();

			String path = (String)httpSession.getAttribute("path");
			FileLibraryAdmin fla = new FileLibraryAdmin ();
			Role role = AirportContext.context().getRoleManager().getRoleInstance(engine.getRole());
			Session session = Session.getSession();
			Selection selection = SelectionFacade.getActiveSelection (session);
			List<Integer> selectedAssetIds = selection.getAssetIds();
			List<Integer> deleteAssets = new ArrayList<Integer>();

			for(String assetId : assetIds)
			{
				// Ids outside the active selection are skipped. If the selection has no id list,
				// every id is skipped.
				if (selectedAssetIds == null || !selectedAssetIds.contains(Integer.valueOf(Integer.parseInt(assetId)))) {
					continue;
				}
				Asset asset = AirportContext.context().getAssetManager().getAsset(Integer.parseInt(assetId));
				TreePath tp = fla.getTreePath(path);
				List<TreePath> folderPathsIds = fla.getTreePaths(asset);
				// This removes the first path equal to the target, and TreePath equality compares
				// the path components. An asset in folders A and B, with path A, keeps only B. An
				// asset only in A is left with an empty list.
				folderPathsIds.remove(tp);
				asset.setFolders(folderPathsIds, role);
				if (folderPathsIds.isEmpty()) {
					deleteAssets.add(Integer.parseInt(assetId));
				}
			}
			if (deleteAssets.size() > 0) {
				// Assets left without any folder are deleted
				DeleteFacade deleteFacade = new DeleteFacade(engine.getSession());
				// Deletion runs once for the whole batch.
				deleteFacade.deleteZoomify(deleteAssets);
				deleteFacade.getDeleteConfirmation(deleteAssets, engine.getUserName());
			}
		}
		catch (HierarchyException ex)
		{
		    request.setAttribute ("errorMsg", RM.getString("Exceptions", ex.getCode()));
			return mapping.findForward ("error");
		}
		return mapping.findForward ("success");
	}
}
