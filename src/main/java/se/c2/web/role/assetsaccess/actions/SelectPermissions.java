/*
 * Loads a role's asset folder tree and its restricted nodes and binds them to the request for the
 * permissions page. If the role has no folder tree yet, it first stores one built from the root of
 * the Asset tree model and then reads everything again. The role always comes from the roleName
 * parameter.
 */
package se.c2.web.role.assetsaccess.actions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.AirportContext;
import se.c2.business.entity.tree.TreeModelFactory;
import se.c2.business.entity.tree.XMTreeNode;
import se.c2.business.entity.user.role.Role;
import se.c2.business.permissions.AssetPermissionFacade;
import se.c2.web.actions.EngineAction;
import se.c2.web.permissionFolder.FolderRender;
import se.c2.web.permissionFolder.NodeFolder;

/**
 * Selects the permissions.
 */
public class SelectPermissions extends EngineAction {

    /**
     * Responds on the request.
     *
     * @param mapping  where to forward
     * @param form     for parameters
     * @param request  request
     * @param response response
     * @return action forward
     * @throws IOException                 io problem
     * @throws ServletException            servlet problem
     */
    @Override
    public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        Role roleSelected = getRoleSelected(request);
        List<Integer> accessList = AirportContext.context().getFolderManager().getRestrictedNodes(roleSelected.getId());
        FolderRender render = new FolderRender(accessList);
        int rootFolder = AirportContext.context().getRoleManager().getFolderRoot(roleSelected.getId());
        List<NodeFolder> folderTree = AirportContext.context().getFolderManager().getFolder(rootFolder);
        // An empty tree means nothing has been stored for this role yet. After the store, the
        // restricted nodes, renderer, root folder and tree are all read again, because the first
        // reads were taken before the store ran.
        if (folderTree.isEmpty()) {
            XMTreeNode xmTree = getFolderTree();
            List<XMTreeNode> folders = new ArrayList<>();
            folders.add(xmTree);
            // The single Asset root is stored for the role with an empty string and an empty map.
            AssetPermissionFacade.store(folders, "", Collections.emptyMap(), roleSelected);
            accessList = AirportContext.context().getFolderManager().getRestrictedNodes(roleSelected.getId());
            render = new FolderRender(accessList);
            rootFolder = AirportContext.context().getRoleManager().getFolderRoot(roleSelected.getId());
            folderTree = AirportContext.context().getFolderManager().getFolder(rootFolder);
        }
        // databind fills the request from the tree using a renderer built from the most recent
        // access list. rootFolder reaches the page as a string.
        render.databind(request, 0L, folderTree);
        request.setAttribute("rootFolder", rootFolder + "");
        return mapping.findForward("success");
    }

    /**
     * The role is looked up from the roleName parameter on each request; nothing about it is kept
     * in the session here.
     */
    private Role getRoleSelected(HttpServletRequest req) {
        String roleName = req.getParameter("roleName");
        return AirportContext.context().getRoleManager().getRoleInstance(roleName);
    }

    private XMTreeNode getFolderTree() {
        // Returns the root of the Asset tree model as an XMTreeNode, the element type of the list
        // passed to the store above.
        return (XMTreeNode) TreeModelFactory.getTreeModel("Asset").getRoot();
    }
}
