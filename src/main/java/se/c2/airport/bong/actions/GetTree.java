package se.c2.airport.bong.actions;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.airport.bong.entity.Tree;
import se.c2.web.actions.EngineAction;
import se.c2.web.folder.FolderTree;

/**
 * This class handles the creation and the getting of a file tree.
 * 
 */
public class GetTree extends EngineAction {

	/**
	 * Process the specified HTTP request, and create the corresponding HTTP
	 * response (or forward to another web component that will create it).
	 * Return an <code>ActionForward</code> instance describing where and how
	 * control should be forwarded, or <code>null</code> if the response has
	 * already been completed.
	 *
	 * @param mapping The ActionMapping used to select this instance
	 * @param form The ActionForm
	 * @param request The HTTP request we are processing
	 * @param response The HTTP response we are creating
	 * @return An ActionForward describing next step to take
	 * @exception IOException if an input/output error occurs
	 * @exception ServletException if a servlet exception occurs
	 *
	 */
	@Override
	public ActionForward process(@SuppressWarnings("unused") ActionMapping mapping,
								 @SuppressWarnings("unused") ActionForm form,
								 HttpServletRequest request,
			             	     @SuppressWarnings("unused") HttpServletResponse response)
		throws IOException, ServletException {
		String treeRoot = request.getParameter("treeRoot");
		FolderTree folderTree = new FolderTree();
		Tree fileTree = folderTree.createTree(treeRoot, engine.getSession().getUser().getAirportRole());
		request.getSession().setAttribute("tree", fileTree);
		return mapping.findForward("success");
	}
}
