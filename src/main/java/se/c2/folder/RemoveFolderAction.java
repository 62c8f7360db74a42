/*
 * Handles the exact path "/remove". It deletes the folder named by the session's "path" attribute,
 * together with the asset ids that FileLibraryAdmin finds for that node, and records the current
 * user. It then makes the parent folder current in the session.
 */
package se.c2.folder;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import se.c2.business.entity.tree.XMTreeNode;
import se.c2.business.hierarchy.FileLibraryAdmin;

public class RemoveFolderAction extends FolderServletAction {

    public RemoveFolderAction() {
        // The pattern has no capture groups, so FolderRequest never calls setParameters for this
        // action.
        super(Pattern.compile("^/remove$"));
    }

    @Override
    public void setParameters(Matcher m) {
    }

    @Override
    public Void execute(HttpServletRequest request, HttpServletResponse response) {
        super.execute(request, response);
        deleteChild(request.getSession());
        return null;
    }
    
    private void deleteChild(HttpSession httpSession) {
        String pathToDelete = (String) httpSession.getAttribute("path");
        // The last dot marks where the parent path ends. It is found before the node is deleted.
        int index = pathToDelete.lastIndexOf('.');

        FileLibraryAdmin fla = new FileLibraryAdmin(engine.getSession().getUser().getDefaultRole());
        XMTreeNode node = (XMTreeNode) fla.getTreePath(pathToDelete).getLastPathComponent();
        // The asset ids are looked up by the node's id and passed to deleteNode, together with the
        // engine's user name.
        List<Integer> filterAssetToDelete = fla.getAssetsIdByNodeType(node.getId());
        fla.deleteNode(node, filterAssetToDelete, engine.getUserName());

        // For example, "1.5.9" becomes "1.5", which is stored as the new path and as folder info.
        // A path without a dot leaves the session's "path" pointing at the deleted folder.
        if (index != -1) {
            pathToDelete = pathToDelete.substring(0, index);
            storeFolderInfo(pathToDelete, httpSession);
            httpSession.setAttribute("path", pathToDelete);
        }
    }
}
