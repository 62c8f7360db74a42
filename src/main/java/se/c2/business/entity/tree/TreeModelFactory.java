package se.c2.business.entity.tree;

import se.c2.business.entity.user.User;
import se.c2.data.access.StatementBundle;
import se.c2.util.resources.RM;

/**
 * The folder tree (NodeTable, nested sets leftSet..rigthSet). A user's own folder is a folder named
 * after the login under the node UserFamilySupport/userFilesFolder (default: the root, 1).
 */
public class TreeModelFactory {

    /** A new node, stored once it is added to a parent. */
    public static XMTreeNode createInstance(String type, String name) {
        return new XMTreeNode(type, name);
    }

    /** The stored node of this id and type (case ignored), or null. */
    public static XMTreeNode getInstance(int id, String type) {
        StatementBundle query = new StatementBundle("SELECT nodeId, name, type FROM NodeTable WHERE nodeId=? AND UPPER(type)=UPPER(?)");
        query.addValue(id);
        query.addValue(type);
        return XMTreeNode.load(query);
    }

    public boolean hasUserFolder(User user) {
        return userFiles().getChild(user.getLogin()) != null;
    }

    /** Adds the user's folder as the last child of the user-files folder. */
    public void createUserFolder(User user) {
        userFiles().addChild(createInstance("Asset", user.getLogin()));
    }

    /** Removes the user's folder and what lies in it, if there is one. */
    public void deleteUserFolder(String login) {
        XMTreeNode folder = userFiles().getChild(login);
        if (folder != null) {
            folder.delete();
        }
    }

    private static XMTreeNode userFiles() {
        return getInstance(Integer.parseInt(RM.getString("UserFamilySupport", "userFilesFolder", "1")), "Asset");
    }
}
