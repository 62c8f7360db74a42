/*
 * Handles the "/add/<name>/<description>" folder path. setParameters URL-decodes both parts.
 * execute first lets the base class load the engine, then creates a child node of type "Asset"
 * under the folder named by the session's "path" attribute, or under the role's root folder.
 * Afterwards the new child becomes the current folder: its id is put on the request, and its path
 * and display info go into the session.
 */
package se.c2.folder;

import com.google.common.base.Strings;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.business.entity.tree.TreeModelFactory;
import se.c2.business.entity.tree.TreeUtils;
import se.c2.business.entity.tree.XMTreeNode;
import se.c2.business.entity.user.Session;
import se.c2.business.hierarchy.FileLibraryAdmin;
import se.c2.business.hierarchy.HierarchyException;
import se.c2.business.util.SWDate;

public class AddFolderAction extends FolderServletAction {

    private static final Logger logger = LoggerFactory.getLogger(AddFolderAction.class);

    /**
     * The name cannot contain a slash, but the description takes the rest of the path. For
     * example, "/add/My%20Docs/a/b" gives the name "My%20Docs" and the description "a/b".
     */
    static final Pattern ADD_FOLDER_PATTERN = Pattern.compile("^/add/([^/]*)/(.*)$", Pattern.MULTILINE);

    private String name;
    private String description;

    public AddFolderAction() {
        super(ADD_FOLDER_PATTERN);
    }

    @Override
    public void setParameters(Matcher m) {
        try {
            String folderName = m.group(1);
            if (m.groupCount() <= 1 && Strings.isNullOrEmpty(m.group(2))) {
                throw new NullPointerException("Description is null");
            }
            String folderDes = m.group(2);
            // UTF-8 decoding turns "%20" and "+" into spaces, so "My%20Docs" becomes "My Docs". If
            // decoding fails, the error is logged and the fields keep their earlier values.
            description = URLDecoder.decode(folderDes, "UTF-8");
            name = URLDecoder.decode(folderName, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            logger.error("could not decode the folderName or folderdescription", ex);
        }
    }

    @Override
    public Void execute(HttpServletRequest request, HttpServletResponse response) {
        // super.execute must run first, because it sets the engine field that getParentPath reads.
        super.execute(request, response);
        createChild(request, name, description);
        return null;
    }

    /**
     * The child's dotted path is built by appending its id to the parent path. For example, parent
     * "1.5" and child id 9 give "1.5.9". The returned path is not used by execute.
     */
    private String createChild(HttpServletRequest request, String name, String description) throws HierarchyException {
        HttpSession session = request.getSession();
        String path = getParentPath(session);
        XMTreeNode child = createChildFolder(path, name, description, Session.getSession().getLogin());
        storeFolderInfo(path + "." + child.getId(), session);
        request.setAttribute("childId", child.getId());
        session.setAttribute("path", child.getPath().toString());
        return child.getPath().toString();
    }

    /**
     * If the session has no "path", the default role's root folder is used, rendered as a
     * dot-separated string.
     */
    private String getParentPath(HttpSession httpSession) {
        FileLibraryAdmin fla = new FileLibraryAdmin(engine.getSession().getUser().getDefaultRole());
        String path = (String) httpSession.getAttribute("path");
        if (Strings.isNullOrEmpty(path)) {
            path = TreeUtils.toString(fla.getRoleRoot(), ".");
        }
        return path;
    }

    /**
     * Resolves the parent node from the dotted path, then attaches a new "Asset" node. The node
     * carries the description, the current time as its creation date, and the given user name.
     */
    private XMTreeNode createChildFolder(String path, String name, String description, String username) {
        FileLibraryAdmin fla = new FileLibraryAdmin();
        XMTreeNode treeNode = (XMTreeNode) fla.getTreePath(path).getLastPathComponent();
        XMTreeNode child = TreeModelFactory.createInstance("Asset", name);
        child.setDescription(description);
        child.setCreated(new SWDate(System.currentTimeMillis()));
        child.setUser(username);
        treeNode.addChild(child);
        return child;
    }
}
