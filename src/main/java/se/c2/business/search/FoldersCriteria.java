package se.c2.business.search;

import java.util.ArrayList;
import java.util.List;

/**
 * The folders a search looks in, given by their id paths ("1.5.17"), with or without their
 * sub-folders. Look nodes are folders locked for the searcher: assets are kept only through
 * their places under the current root folder outside the locked ones.
 */
public class FoldersCriteria extends Criteria {

    private static final String ROOT_FOLDER = "1";

    private final List<String> folders = new ArrayList<>();
    private boolean subFolders;
    private String[] lookNodes = new String[0];
    private Integer currentRootFolder;

    /** The id path of the root of the folder tree. */
    public static String getRootFolder() {
        return ROOT_FOLDER;
    }

    public void addFolders(String path) {
        folders.add(path);
    }

    public void setSubFolders(boolean subFolders) {
        this.subFolders = subFolders;
    }

    public void setLookNode(String[] lookNodes) {
        this.lookNodes = lookNodes == null ? new String[0] : lookNodes;
    }

    /** The folder the locked nodes are looked for under (the root when not set). */
    public void setCurrentRootFolder(Integer currentRootFolder) {
        this.currentRootFolder = currentRootFolder;
    }

    @Override
    String toSql(List<Object> values) {
        List<String> inFolders = new ArrayList<>();
        for (String path : folders) {
            values.add(Integer.valueOf(path.substring(path.lastIndexOf('.') + 1)));
            inFolders.add(in(subFolders ? subTree("") : "select distinct AN.dataId FROM AssetNode AN WHERE AN.nodeId = ?"));
        }
        String sql = inFolders.isEmpty() ? "" : "(" + String.join(" OR ", inFolders) + ")";
        if (lookNodes.length > 0) {
            values.add(currentRootFolder != null ? currentRootFolder : Integer.valueOf(ROOT_FOLDER));
            for (String node : lookNodes) {
                values.add(Integer.valueOf(node.trim()));
            }
            sql += (sql.isEmpty() ? "" : " AND ") + "(" + in(subTree(" AND AN.nodeID NOT IN(" + marks(lookNodes.length) + ")")) + ")";
        }
        return sql;
    }

    /** The ids of the assets in the folder whose id is the next value, or in folders below it. */
    private static String subTree(String condition) {
        return "select distinct AN.dataId FROM NodeTable NT1,NodeTable NT2,AssetNode AN  WHERE (NT1.leftSet BETWEEN"
                + " NT2.leftSet AND NT2.rigthSet) AND NT1.nodeId = AN.nodeId AND NT2.nodeId = ?" + condition;
    }
}
