/*
 * Creates child folder nodes under a target node and returns the stored child as looked up again
 * from the target. Each creating overload builds an "Asset" node through TreeModelFactory and
 * stamps it with the current time and a user login before adding it. The login comes from the
 * engine kept in the HTTP session, or is passed in by the caller.
 */
package se.c2.web.folder.administration.actions;

import javax.servlet.http.HttpSession;

import se.c2.business.entity.tree.TreeModelFactory;
import se.c2.business.entity.tree.XMTreeNode;
import se.c2.business.entity.user.Session;
import se.c2.business.entity.user.User;
import se.c2.business.util.SWDate;
import se.c2.engine.Engine;
import se.c2.exceptions.user.ExpiredSessionException;

public class FolderSimplifier {
    
    /**
     * Stays null with the no-argument constructor; only the four-argument newFolder works without
     * it.
     */
    HttpSession httpSession = null;

    public FolderSimplifier(HttpSession hs){
        httpSession = hs;
    }

    public FolderSimplifier(){
        this.httpSession = null;
    }

    /**
     * Returns the node that getChildInstance finds under the target by its id, type "ASSET" and
     * the child's name, not the passed-in child object.
     */
    public XMTreeNode newFolder(XMTreeNode target, XMTreeNode child) {
        target.addChild(child);
        return target.getChildInstance(target.getId(), "ASSET", child.getName());
    }

    public XMTreeNode newFolder(XMTreeNode target, String name) {
        // Uses an empty description.
        return newFolder(target, name, "");
    }


    public XMTreeNode newFolder(XMTreeNode target, String name, String description) {
        XMTreeNode child = TreeModelFactory.createInstance("Asset", name);
        
        child.setDescription(description);

        SWDate date = new SWDate(System.currentTimeMillis());
        child.setCreated(date);

        try {
            // Reads the "engine" session attribute, so this overload needs the session
            // constructor.
            Engine engine = (Engine) this.httpSession.getAttribute("engine");
            User user = null;
            Session s = engine.getSession();
            user = s.getUser();

            child.setUser(user.getLogin());
        } catch (ExpiredSessionException e) { }

        return newFolder(target, child);
    }

    /**
     * Takes the login directly, so it needs no HTTP session.
     */
    public XMTreeNode newFolder(XMTreeNode target, String name, String description, String login) {
        XMTreeNode child = TreeModelFactory.createInstance("Asset", name);

        child.setDescription(description);

        SWDate date = new SWDate(System.currentTimeMillis());
        child.setCreated(date);

        child.setUser(login);

        return newFolder(target, child);
    }


}
