/*
 * Shared checks for the folder administration actions, plus the forward for the administer-folder
 * page. checkForErrors reads the selected folder's "path" and "folderPath" from the HTTP session.
 * It puts the tree node into the request as "node", or sets "errorMsg", and callers branch on
 * "errorMsg" right after calling it. getTreeNode resolves a path string to its node through
 * FileLibraryAdmin, and other actions in this package reuse it. The label split for the page is
 * set on every call.
 */
package se.c2.web.folder.administration.actions;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.swing.tree.TreePath;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.business.entity.tree.XMTreeNode;
import se.c2.business.hierarchy.FileLibraryAdmin;
import se.c2.business.hierarchy.HierarchyException;
import se.c2.business.hierarchy.PathHierarchyException;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;
import se.c2.web.util.WebRightsMap;

public class AdministrateFolder extends EngineAction {

    private static final Logger logger = LoggerFactory.getLogger(AdministrateFolder.class);

    public AdministrateFolder() {
    }

    @Override
    public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        logger.debug("AdministrateFolder called");
        
        if (!WebRightsMap.hasRightTo("newFolder.do"))
            return mapping.findForward("noAccess");

        // Decides success or error purely from the "errorMsg" attribute that this call may set.
        checkForErrors(request);

        if (request.getAttribute("errorMsg") == null) {
            return mapping.findForward("success");
        } else {
            return mapping.findForward("error");
        }
    }

            /**
             * Sets exactly one of "node" and "errorMsg" in the request, unless the label lookup or
             * node lookup throws something other than a HierarchyException.
             */
            public static void checkForErrors(HttpServletRequest request) {
        try{
        HttpSession session = request.getSession();
        // Both session values must be set by an earlier folder selection; if either is missing,
        // the request counts as having no folder selected.
        String path = (String) session.getAttribute("path");
        String folderPath = (String) session.getAttribute("folderPath");

        // Done before the folder check, so the labels are present on the error page too.
        setFolderSelectedMessage(request);

        if (path != null && folderPath != null){
            XMTreeNode node = getTreeNode(path);
            node.getCreated(); // get data
            request.setAttribute("node", node);
        } else {
            request.setAttribute("errorMsg", RM.getString("FormOperations", "adminFolderNoFolderSelectedMessage"));
        }

        }catch(HierarchyException hex){
            // The exception's code is used as the key into the Exceptions resource bundle, giving
            // a localized message.
            request.setAttribute("errorMsg", RM.getString("Exceptions", hex.getCode()));
        }
    }

    /**
     * Resolves the path to a TreePath and returns its last component, the folder itself; for a
     * path of three components, index 2 is returned.
     */
    public static XMTreeNode getTreeNode(String path) throws PathHierarchyException, HierarchyException {
        FileLibraryAdmin fla = new FileLibraryAdmin();
	TreePath tp = fla.getTreePath(path);
	int count = tp.getPathCount();
	XMTreeNode node = (XMTreeNode) tp.getPathComponent(count-1);
        
        return node;
    }

    private static void setFolderSelectedMessage(HttpServletRequest request){

        String folderSelectedMessage = RM.getString("FormOperations", "adminFolderSelectedMessage");

        // A message "A:B" yields "A: " and " B"; a colon at the very end gives a single part,
        // because split drops trailing empty strings.
        String[] folder = folderSelectedMessage.split(":");

        // With no colon, or more than one, neither attribute is set.
        if (folder.length == 2) {

             request.setAttribute("folderSelectedMessage1", folder[0] + ": ");
             request.setAttribute("folderSelectedMessage2", " " + folder[1]);

        } 
    }

}
