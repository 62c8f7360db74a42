/*
 * Base class for the folder actions. It passes each action's URL pattern up to ServletAction and
 * gives subclasses a shared execute step and session helpers. Subclasses call super.execute before
 * their own work, so that engine is loaded from the session's "engine" attribute and RM is
 * registered for this web application's client. storeFolderInfo is used by the add and remove
 * actions to publish the current folder into the session.
 */
package se.c2.folder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.swing.tree.TreePath;

import se.c2.business.entity.tree.XMTreeNode;
import se.c2.business.hierarchy.FileLibraryAdmin;
import se.c2.engine.Engine;
import se.c2.util.ServletAction;
import se.c2.util.resources.RM;
import se.c2.web.folder.FolderPaths;
import se.c2.web.util.Utilities;

public abstract class FolderServletAction extends ServletAction<Void> {
    
    /**
     * Stays null until execute runs for the current request.
     */
    protected Engine engine;

    public FolderServletAction(Pattern pattern) {
        super(pattern);
    }
    
    /**
     * Does nothing by default; actions whose patterns capture groups override it.
     */
    protected void setParameters(Matcher m) {
    }

    @Override
    public Void execute(HttpServletRequest request, HttpServletResponse response) throws RuntimeException {
        
        engine = (Engine) request.getSession().getAttribute("engine");
        register(request);
        
        return null;
    }
    
     /**
      * Resolves a dotted path to a tree path. The last node goes into the session as "folderNode",
      * and its display path as "folderPath". If the path does not resolve, both attributes keep
      * their old values.
      */
     public void storeFolderInfo(String path, HttpSession httpSession) {
        int count;

        FileLibraryAdmin fla = new FileLibraryAdmin();
        TreePath tp = fla.getTreePath(path);
        if (tp != null) {
            count = tp.getPathCount();
            XMTreeNode node = (XMTreeNode) tp.getPathComponent(count - 1);
            String folderPath = FolderPaths.getPathToDisplay(tp);
            
            httpSession.setAttribute("folderPath", folderPath);
            httpSession.setAttribute("folderNode", node);
        }
    }

    protected void register(HttpServletRequest request) {
        // The client name is derived from the real file-system path of the web application root.
        RM.register(Utilities.getClientName(request.getSession().getServletContext().getRealPath("")));
    }
}
