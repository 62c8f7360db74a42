/*
 * Makes the folder named by the path request parameter the current folder in the HTTP session. It
 * stores the path, its tree node and the display form of the node's path. A missing or empty path,
 * or a hierarchy error while resolving it, forwards to "error".
 */
package se.c2.airport.bong.actions;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.airport.bong.entity.Tree;
import se.c2.business.entity.tree.XMTreeNode;
import se.c2.business.hierarchy.HierarchyException;
import se.c2.business.hierarchy.PathHierarchyException;
import se.c2.web.actions.EngineAction;
import se.c2.web.folder.FolderPaths;
import se.c2.web.folder.administration.actions.AdministrateFolder;

public class SelectFolder extends EngineAction
{
    private static Logger logger = LoggerFactory.getLogger(GetTree.class.getName());
    
    @Override
    public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
    {
        try
        {
            String path = request.getParameter("path");
            if (path != null && !path.isEmpty())
            {
                HttpSession httpSession = request.getSession();
                httpSession.setAttribute("path", path);

                // Resolving the node can throw the hierarchy exceptions caught below. The "path"
                // attribute set just before stays in the session even when it fails.
                XMTreeNode node = AdministrateFolder.getTreeNode(path);
                httpSession.setAttribute("folderNode", node);
                httpSession.setAttribute("folderPath", FolderPaths.getPathToDisplay(node.getPath()));
                
                //belongs to sub-tree navigation
                if (Boolean.valueOf(request.getParameter("setTree")) || Boolean.valueOf(request.getParameter("setFolder")))
                {
                    // The session's tree moves to this path only when setTree or setFolder is
                    // "true" in any letter case; Boolean.valueOf treats a missing parameter as
                    // false. A tree must already be in the session under "tree".
                    Tree tree = (Tree)httpSession.getAttribute("tree");
                    tree.setPathExtended(path);
                }
                return mapping.findForward("success");
            } else
            {
                return mapping.findForward("error");
            }
        } catch (PathHierarchyException ex)
        {
            logger.error("PathHierarchyException in selectFolder", ex);
            return mapping.findForward("error");
        } catch (HierarchyException ex)
        {
            logger.error("HierarchyException in selectFolder", ex);
            return mapping.findForward("error");
        }
    }
}
