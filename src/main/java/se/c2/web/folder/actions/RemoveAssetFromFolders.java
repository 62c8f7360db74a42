/*
 * Loads the asset named by the "AssetId" parameter and prepares the page for choosing among its
 * folders. The asset and its folder tree paths go into the session for ProcessRemoveFromFolder,
 * and the display form of those paths goes into the request.
 */
package se.c2.web.folder.actions;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.AirportContext;
import se.c2.business.entity.asset.Asset;
import se.c2.business.hierarchy.FileLibraryAdmin;
import se.c2.business.hierarchy.HierarchyException;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;
import se.c2.web.folder.FolderPaths;

public class RemoveAssetFromFolders extends EngineAction 
{

	public ActionForward process(	ActionMapping mapping, ActionForm form, HttpServletRequest request,	HttpServletResponse response)
	throws ServletException, IOException
	{
		HttpSession httpSession = request.getSession();		
		
		String assetId = request.getParameter ("AssetId");
		
		Asset asset = AirportContext.context().getAssetManager().getAsset(Integer.parseInt(assetId));
		httpSession.setAttribute("asset", asset);
		
		try {
			FileLibraryAdmin fla = new FileLibraryAdmin();
			List folderPathsIds = fla.getTreePaths(asset);
			// ProcessRemoveFromFolder indexes into this list by position. The display list below
			// is built from the same list, which keeps the positions aligned.
			httpSession.setAttribute("folderPathsIds", folderPathsIds);			
			List folderPaths = FolderPaths.getAllPathToDisplay(folderPathsIds);
			request.setAttribute("folderPaths",folderPaths);
			return mapping.findForward("success");
		} catch (HierarchyException he) {
			he.printStackTrace();
			request.setAttribute ("errorMsg", RM.getString("Exceptions", he.getCode()));
			return mapping.findForward ("errorMsg");
		}
		
	}
	
	/**
	 * Builds the display paths of an asset's folders using a FileLibraryAdmin supplied by the
	 * caller. It takes the same steps as process but does not touch the session.
	 */
	public static List buildFolders (Asset asset, FileLibraryAdmin fla)
  	{
  		
		List paths = fla.getTreePaths(asset);			
		return FolderPaths.getAllPathToDisplay(paths);
		
  	}
  	
}
