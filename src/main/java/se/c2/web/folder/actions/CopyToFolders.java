/*
 * Copies every asset of the active selection into each folder listed in the comma-separated
 * "destinationPath" parameter. It collects the names of those folders for the "success" page. An
 * entry that does not parse as a number sets the "errors" request attribute and is skipped. A
 * HierarchyException stops the loop and still forwards to "success", with "errors" set.
 */
package se.c2.web.folder.actions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.tree.TreeModelFactory;
import se.c2.business.entity.tree.XMTreeNode;
import se.c2.business.hierarchy.FileLibraryAdmin;
import se.c2.business.hierarchy.HierarchyException;
import se.c2.business.selection.Selection;
import se.c2.web.actions.EngineAction;

public class CopyToFolders extends EngineAction {

    public ActionForward process(ActionMapping mapping, ActionForm form,
						    HttpServletRequest request, HttpServletResponse response)
						throws ServletException, IOException 
	{
	try {		
	    FileLibraryAdmin fla = new FileLibraryAdmin();
	    String destinationPaths = request.getParameter("destinationPath");
		List<String> folderList=new ArrayList<String>();
		String folders[]=destinationPaths.split(",");
		
		for(String folderId:folders)
		{
			// A dotted entry keeps only the part after the last dot, so "3.7.12" becomes "12". A
			// dot at index 0 is left in place, so ".12" fails to parse.
			if(folderId.lastIndexOf('.') > 0)
			{
				folderId = folderId.substring(folderId.lastIndexOf('.') + 1, folderId.length());			
			}
			try
			{
	    		Selection activeSelection = engine.getActiveSelection();	    		
				for (Asset a : activeSelection.getAssets())
				{
					// The folder id is parsed for each asset, so a bad id fails before any copy
					// into that folder. With no selected assets, the parse below still catches it.
					fla.copySingleAsset(a.getAssetId(), Integer.parseInt(folderId));
				}
				int nodeId = Integer.parseInt(folderId);
				// The folder name is read from the tree node with that id.
				XMTreeNode node = TreeModelFactory.getInstance(nodeId, "Asset");
				folderList.add(node.getName());
			}
			catch(NumberFormatException ex)
			{
				request.setAttribute ("errors", "true");
				ex.printStackTrace();
			}

		}

			request.setAttribute("folderList",folderList);

			return mapping.findForward("success");
	}
    catch (HierarchyException ex) 
	{
			ex.printStackTrace();
			request.setAttribute ("errors", "true");
			return mapping.findForward ("success");
	}
    }
}
