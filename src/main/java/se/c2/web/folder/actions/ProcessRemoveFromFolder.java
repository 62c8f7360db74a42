/*
 * Applies the folder choices from the removal form to the asset that RemoveAssetFromFolders stored
 * in the session. The session list "folderPathsIds" is matched by index to the request parameters
 * "folderPath0", "folderPath1" and so on. Each path whose parameter is present is kept, and the
 * asset's folders are set to exactly those paths under the current role.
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
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.user.role.Role;
import se.c2.business.hierarchy.HierarchyException;
import se.c2.web.actions.EngineAction;

public class ProcessRemoveFromFolder extends EngineAction {

	
	public ActionForward process(	ActionMapping mapping, ActionForm form, HttpServletRequest request,	HttpServletResponse response)
		throws ServletException, IOException 
	{
		List<TreePath> folderPaths = new ArrayList<TreePath>();
		HttpSession httpSession = request.getSession();
		Asset asset = (Asset)httpSession.getAttribute("asset");
		List<TreePath> folderPathsIds = (List<TreePath>) httpSession.getAttribute("folderPathsIds");
		if (asset == null || folderPathsIds == null) {
			return mapping.findForward("error");
		}
		// With three stored paths, where only folderPath0 and folderPath2 are sent, the asset ends
		// up in paths 0 and 2 only.
		for (int i = 0; i < folderPathsIds.size(); i++) {
			String folderPath = request.getParameter("folderPath" + i );
			if (folderPath != null) {
				folderPaths.add(folderPathsIds.get(i));				
			}
		}
		
		try {
			Role role = AirportContext.context().getRoleManager().getRoleInstance(engine.getRole());
			asset.setFolders(folderPaths, role);
		} catch (HierarchyException e) {
			return mapping.findForward("error");			
		}
		// The session entries are cleared only on success; after an error they remain.
		httpSession.removeAttribute("asset");
		httpSession.removeAttribute("folderPathsIds");
		return mapping.findForward("success");
	}
	
}
