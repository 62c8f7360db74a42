/*
 * Applies a submitted folder name and description to the folder selected in the session and saves
 * it. It then refreshes the session's "folderPath", "folderNode" and "folderId" so later pages
 * show the possibly renamed folder. Hierarchy failures become a localized "errorMsg" and the error
 * forward.
 */
package se.c2.web.folder.administration.actions;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.swing.tree.TreePath;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.business.entity.tree.XMTreeNode;
import se.c2.business.hierarchy.FileLibraryAdmin;
import se.c2.business.hierarchy.HierarchyException;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;
import se.c2.web.folder.FolderPaths;
import se.c2.web.results.util.SearchResultsUtil;
import se.c2.web.util.WebRightsMap;

public class ProcessAdministrateFolder extends EngineAction {
    
    public ProcessAdministrateFolder(){
    }

    @Override
    public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        if (!WebRightsMap.hasRightTo("newFolder.do"))
            return mapping.findForward("noAccess");

        // Sort options are set before any folder work, so they are present on the error page too.
        Map<Integer, String> sortOptions = SearchResultsUtil.INSTANCE.getSortOptions();
        request.setAttribute("sortOptions", sortOptions);

        try {

            HttpSession session = request.getSession();
            // Unlike the other actions, this one runs no checkForErrors, so it relies on "path"
            // already being in the session.
            String path = (String)session.getAttribute("path");
            XMTreeNode node = AdministrateFolder.getTreeNode(path);

            String folderName = request.getParameter("folderName");
            // A missing or empty name keeps the current one; a blank non-empty value such as " "
            // is still applied.
            if (folderName != null && !folderName.isEmpty())
                node.setName(folderName);

            String folderDescription = request.getParameter("folderDescription");
            // A missing description is left as it is, but an empty one clears it.
            if(folderDescription != null)
                node.setDescription(folderDescription);

            // Saves the changes before the path is rebuilt, so the new TreePath sees the new name.
            node.updateMe();

            //--- the name may have been changed - update the path in the session
            FileLibraryAdmin fla = new FileLibraryAdmin();
            TreePath tp = fla.getTreePath(path);
            session.setAttribute("folderPath", FolderPaths.getPathToDisplay(tp));
            session.setAttribute("folderNode", node);
            // All three session values come from the same updated node.
            session.setAttribute("folderId", node.getId());

        } catch (HierarchyException he) {
            request.setAttribute("errorMsg", RM.getString("Exceptions", he.getCode()));
           return mapping.findForward("error");
        }

        return mapping.findForward("success");
    }
}
