/*
 * Handles "/move/<dotted id path>". It moves the folder named by the session's "path" attribute to
 * the destination path taken from the URL. The session's current-folder attributes are then set to
 * the destination, and "newFolderName" and "childPath" describe the moved folder.
 */
package se.c2.folder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.tree.TreePath;

import se.c2.business.entity.tree.XMTreeNode;
import se.c2.business.hierarchy.FileLibraryAdmin;
import se.c2.web.folder.FolderPaths;

public class MoveFolderAction extends FolderServletAction {
    
    private String destinationPath;

    public MoveFolderAction() {
        // Only digits and dots are accepted, so "/move/1.5.9" gives "1.5.9" and "/move/abc" does
        // not match.
        super(Pattern.compile("^/move/([0-9.]+)$"));
    }

    @Override
    public void setParameters(Matcher m) {
        destinationPath = m.group(1);
    }

    @Override
    public Void execute(HttpServletRequest request, HttpServletResponse response) {
        super.execute(request, response);
        String sourcePath = (String) request.getSession().getAttribute("path");
        FileLibraryAdmin fla = new FileLibraryAdmin(engine.getSession().getUser().getDefaultRole());
        XMTreeNode destination = null;
        XMTreeNode childTree = null;
        
        // For destination "1", the node returned by moveNode serves as both the destination and
        // the moved child. Otherwise the destination node is resolved from its tree path before
        // the move.
        if (destinationPath.equals("1")) {
            destination = childTree = fla.moveNode(destinationPath, sourcePath);
        } else {
            TreePath destinationTreePath = fla.getTreePath(destinationPath);
            destination = (XMTreeNode) destinationTreePath.getPathComponent(destinationTreePath.getPathCount() - 1);
            childTree = fla.moveNode(destinationPath, sourcePath);
        }
        
        // A null destination removes all three current-folder attributes instead of setting them.
        if (destination != null) {
            request.getSession().setAttribute("folderNode", destination);
            request.getSession().setAttribute("folderPath", FolderPaths.getPathToDisplay(destination.getPath()));
            request.getSession().setAttribute("path", destination.getPath().toString());
        } else {
            request.getSession().removeAttribute("folderNode");
            request.getSession().removeAttribute("folderPath");
            request.getSession().removeAttribute("path");
        }
        
        // The display name and path of the moved folder are stored whatever destination branch was
        // taken.
        request.getSession().setAttribute("newFolderName", FolderPaths.getPathToDisplay(childTree.getPath()));
        request.getSession().setAttribute("childPath", FolderPaths.getPath(childTree.getPath()));
        return null;
    }
}
