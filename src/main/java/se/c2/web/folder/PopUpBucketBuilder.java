/*
 * Handles the actions posted from a folder pop-up window and answers each with a JavaScript block
 * that updates the opener window's folder menu and frames, usually closing the pop-up afterwards.
 * writeJavascript reads the action name and destination path from the request, builds a
 * FileLibraryAdmin for the engine's role and hands off to one handler per action, turning any
 * HierarchyException into a localized alert. Handlers share state through the HTTP session: "path"
 * and "folderNode" identify the source folder, and handlers write keys such as "newFolderName",
 * "childPath" and the move results for pages loaded afterwards. Menu nodes for moves and path
 * navigation are generated through the shared FolderBucketBuilder.
 */
package se.c2.web.folder;

import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.commons.lang.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.asset.AssetManager;
import se.c2.business.entity.tree.XMTreeNode;
import se.c2.business.entity.user.role.Role;
import se.c2.business.hierarchy.FileLibraryAdmin;
import se.c2.business.hierarchy.HierarchyException;
import se.c2.business.hierarchy.OperationHierarchyException;
import se.c2.business.hierarchy.PathHierarchyException;
import se.c2.business.results.AssetSet;
import se.c2.business.selection.Selection;
import se.c2.engine.Engine;
import se.c2.exceptions.user.ExpiredSessionException;
import se.c2.exceptions.user.FatalSessionException;
import se.c2.exceptions.user.SessionException;
import se.c2.util.resources.RM;
import se.c2.web.bucket.Bucket;
import se.c2.web.folder.actions.AddAssetsIntoFolder;
import se.c2.web.htmlbuilder.htmlpagebuilder.htmlformbuilder.PR;

/**
 * Bucket subclass that overrides writeJavascript; one FolderBucketBuilder per instance is reused
 * to generate extra menu nodes and to store folder info in the session.
 */
public class PopUpBucketBuilder extends Bucket {
    
	private static final Logger logger = LoggerFactory.getLogger( PopUpBucketBuilder.class.getName() );

    /**
     * Values of the ActionName request parameter that writeJavascript compares against.
     */
    private static final String COPY_TO = "Copy";

    private static final String COPY_FOLDER = "CopyFolder";

    private static final String COPY_MULTIFOLDER = "CopyMultiFolder";

    private static final String PUBLISH = "PublishFilesTo";

    private static final String MOVE_TO = "Move";

    private static final String MOVE_FILES_TO = "MoveFilesTo";

    /**
     * Compared against the "type" request parameter in copyTo, not against ActionName.
     */
    private static final String SELECTION = "Selection";

    private static final String GO_TO_PATH = "GoToPath";

    /**
     * Used by moveTo and goToPath to print child-node script for a folder and by goToPath to
     * record the reached path in the session.
     */
    private final FolderBucketBuilder folderBuilder;

    public PopUpBucketBuilder() {

        this.folderBuilder = new FolderBucketBuilder();

    }

    /**
     * Each action name selects one handler, and a name that matches none of them writes no script.
     * topFrame is the literal "top" passed to moveFilesTo, copyTo and goToPath, while moveTo uses
     * the configured frame name from the Settings resource.
     */
    @Override
    protected void writeJavascript(HttpServletRequest req, PrintWriter out) {

        HttpSession httpSession = req.getSession();
        String actionName = PR.getParameter(req, "ActionName");
        Engine engine = (Engine) httpSession.getAttribute("engine");
        String destinationPath = PR.getParameter(req, "destinationPath");
        String settingsTopFrame = RM.getString("Settings", "topFrame");
        String topFrame = "top";
        
       	logger.debug("PopUpBucketBuilder [ACTIONNAME]="+actionName);
    	logger.debug("PopUpBucketBuilder [DESTINATIONPATH]="+destinationPath);
        
        try {

            // The engine's role decides the FileLibraryAdmin every handler uses, and its numeric
            // id goes to the handlers that generate menu nodes.
            Role role = AirportContext.context().getRoleManager().getRoleInstance(engine.getRole());
            int roleId = role.getId();
            FileLibraryAdmin fla = new FileLibraryAdmin(role);

            if (actionName.equals(COPY_MULTIFOLDER)) {
                this.copyMultiFolder(destinationPath, engine, fla);
            } else if (actionName.equals(COPY_FOLDER)) {
                this.copyFolder(httpSession, fla, destinationPath, out);
            } else if (actionName.equals(MOVE_TO)) {
                this.moveTo(httpSession, fla, destinationPath, out, settingsTopFrame, roleId);
            } else if (actionName.equals(MOVE_FILES_TO)) {
                this.moveFilesTo(engine, fla, destinationPath, httpSession, out, topFrame);
            } else if (actionName.equals(COPY_TO)) {
                this.copyTo(req, engine, fla, destinationPath, httpSession, out, topFrame);
            } else if (actionName.equals(GO_TO_PATH)) {
                this.goToPath(req, out, httpSession, topFrame, roleId);
            }

        } catch (HierarchyException ex) {

            // The message is looked up by the exception's code in the Exceptions resource and
            // escaped so quotes in it cannot end the alert string early; no close script is
            // written, so the pop-up stays open showing the alert.
            out.println(" <script language=\"JavaScript\">");
            out.println("    alert('" + StringEscapeUtils.escapeJavaScript(RM.getString("Exceptions", ex.getCode())) + "');");
            out.println(" </script>");

            ex.printStackTrace();

        }

    }

    /**
     * reloadTree and closeWindow print bare statements, so this method supplies the surrounding
     * script element; menuPath is the JavaScript expression of the menu object to rebuild, read
     * from the Folders resource.
     */
    private void reloadTreeAndCloseWindow(PrintWriter out) {

        String menuPath = RM.getString("Folders", "menuPath");

        out.println(" <script language=\"JavaScript\">");

        this.reloadTree(out, menuPath);

        this.closeWindow(out);

        out.println(" </script>");

    }

    /**
     * Reloads the opener's menu before closing the pop-up; the output must sit inside a script
     * element.
     */
    private void closeWindow(PrintWriter out) {

        out.println("top.opener." + RM.getString("Settings", "topFrame") + ".theMenu.reload();");

        out.println("top.close();");

    }

    
    /**
     * Points the opener's right frame at the basic search page, then rebuilds the top level of the
     * menu: all root-level entries are removed and one entry is added per child of the tree root,
     * in enumeration order. This FileLibraryAdmin is built without a role.
     */
    private void reloadTree(PrintWriter out, String menuPath) {

        out.println("top.opener." + RM.getString("Settings", "topFrame") + ".rightFrame.location = \"../basicSearch.do\";");

        try {

            FileLibraryAdmin fla = new FileLibraryAdmin();
            TreeModel tree = fla.getTreeModel();
            // Clearing the root level first keeps the re-added entries from duplicating the
            // existing ones.
            out.println(menuPath + ".rmvChildren(-1);");
            TreeNode tn = (TreeNode) tree.getRoot();
            XMTreeNode xmTree = (XMTreeNode) tn;
            Enumeration<XMTreeNode> children = xmTree.children();

            while (children.hasMoreElements()) {

                XMTreeNode childTree = children.nextElement();
                // Each entry is held in a script variable named after the folder id, for example
                // child42, so the following lines can set its index and its toggle and click
                // handlers; the folder name is escaped for the two single-quoted string arguments.
                out.println("var child" + childTree.getId() + " = " + menuPath + ".addChild (-1,'" + childTree.getType().getName() + "','" + StringEscapeUtils.escapeJavaScript(childTree.getName()) + "','','" + StringEscapeUtils.escapeJavaScript(childTree.getName()) + "');");
                out.println(menuPath + ".entry[child" + childTree.getId() + "].indice = " + childTree.getId() + ";");
                out.println(menuPath + ".entry[child" + childTree.getId() + "].onToggle='myOnToggleFunction(me,name)';");
                out.println(menuPath + ".entry[child" + childTree.getId() + "].onClick='myOnClickFunction(me,name)';");

                // Only folders with at least one child get FirstChild set to -2; leaf folders keep
                // whatever the addChild call left.
                if (childTree.getChildCount() != 0) {

                    out.println(menuPath + ".entry[child" + childTree.getId() + "].FirstChild = -2;");

                }

            }

        } catch (HierarchyException he) {

            // A failed tree read is only printed, and the final reload line is still written, so
            // the script still loads the folder tree.
            he.printStackTrace();

        }

        out.println(RM.getString("Settings", "topFrame") + ".frames['leftFrame'].document['folderTree'].location.reload(true);");

    }

    /**
     * Resolves the destination to a TreePath, loads the asset and adds the destination only when
     * the asset's current folder paths do not already contain it, so copying the same asset into
     * the same folder twice changes nothing. addFolders gets a one-element list.
     */
    private void addAssetToFolder(String destinationPath, int assetId, FileLibraryAdmin fla) throws PathHierarchyException {

        TreePath treePath = fla.getTreePath(destinationPath);
        logger.debug(" PopUpBucketBuilder:: addAssetToFolder ");
        new AssetManager();
        Asset asset = AirportContext.context().getAssetManager().getAsset(assetId);

        List<TreePath> folders = fla.getTreePaths(asset);
        for (TreePath previousFolder : folders) {
           logger.debug(" PopUpBucketBuilder:: addAssetToFolder Previous Folders = " +
                     previousFolder.toString());
        }
      	logger.debug(" PopUpBucketBuilder:: addAssetToFolder Adding Folder = " +
                 treePath.toString());
        if (!folders.contains(treePath)) {
            List<TreePath> folder = new ArrayList<TreePath>();
            folder.add(treePath);
            asset.addFolders(folder);
        }
    }

    /**
     * Splits a dotted path into its segments: "3.17.42" gives ["3", "17", "42"], a path without
     * dots gives a one-element list, and "3..4" gives ["3", "", "4"] because each dot ends a
     * segment even when it is empty.
     */
    private List<String> stringPathToList(String path) {

        List<String> result = new ArrayList<String>();
        int i = path.indexOf('.');

        while (i != -1) {

            result.add(path.substring(0, i));
            path = path.substring(i + 1, path.length());
            i = path.indexOf('.');

        }

        result.add(path);

        return result;

    }

    /**
     * destinationPath holds comma-separated dotted paths, and each is reduced to the part after
     * its last dot as a folder id: "1.5.9,1.7" copies every selected asset into folders 9 and 7.
     * No script is written for this action.
     */
    private void copyMultiFolder(String destinationPath, Engine engine, FileLibraryAdmin fla) throws ExpiredSessionException, FatalSessionException {

        logger.debug("PopUpBucketBuilder [COPY_MULTIFOLDER]");
        logger.debug("PopUpBucketBuilder [COPY_MULTIFOLDER]");
        String[] folders = destinationPath.split(",");

        // Stays true only if every folder succeeded, and the selection is cleared only then; one
        // failing folder, such as a non-numeric id, leaves the selection as it was.
        boolean copied = true;

        for (String folderId : folders) {
        	
            // Trimming happens only when a dot appears after the first character; a value without
            // dots is already the id.
            if (folderId.lastIndexOf('.') > 0) {

            	folderId = folderId.substring(folderId.lastIndexOf('.') + 1, folderId.length());

            }

            // Failures are caught per folder, so the remaining folders are still processed; the
            // active selection is read again for each folder.
            try {

                Selection activeSelection = engine.getActiveSelection();
                AssetSet assetSet = activeSelection.getAssets();

                for (Asset asset : assetSet.getAssets()) {

                    fla.copySingleAsset(asset.getAssetId(), Integer.parseInt(folderId));

                }

            } catch (SessionException | NumberFormatException ex) {

                copied = false;

                ex.printStackTrace();

            }

        }

        try {

            if (copied) {
                engine.getActiveSelection().clearAssets();
            }

        } catch (SessionException ex) {

            ex.printStackTrace();

        }

    }

    /**
     * Copies the folder structure at the session's "path" under destinationPath, then rebuilds the
     * opener's menu top level and closes the pop-up.
     */
    private void copyFolder(HttpSession httpSession, FileLibraryAdmin fla, String destinationPath, PrintWriter out) throws HierarchyException {

        String sourcePath = (String) httpSession.getAttribute("path");
        logger.debug("PopUpBucketBuilder [SOURCEPATH]="+FolderPaths.getPathNameToDisplay(sourcePath));
        fla.copyFolderStructure(sourcePath, destinationPath, true);

        this.reloadTreeAndCloseWindow(out);

    }

    /**
     * Moves the session's source folder under destinationPath, then points the session at the
     * moved folder's former parent, or clears the folder keys when it had none, and writes script
     * that removes the old menu entry and inserts the folder under its new parent.
     */
    private void moveTo(HttpSession httpSession, FileLibraryAdmin fla, String destinationPath, PrintWriter out, String settingsTopFrame, int roleId) throws OperationHierarchyException, PathHierarchyException, HierarchyException {

        String sourcePath = (String) httpSession.getAttribute("path");
        logger.debug("PopUpBucketBuilder [SOURCEPATH]="+FolderPaths.getPathNameToDisplay(sourcePath));
        // node and parent are read before moveNode, so parent is the folder the node is leaving.
        XMTreeNode node = (XMTreeNode) httpSession.getAttribute("folderNode");
        XMTreeNode parent = (XMTreeNode) node.getParent();
        logger.debug("PopUpBucketBuilder [NODE]="+node);
        logger.debug("PopUpBucketBuilder [PARENT]="+parent);
        
        XMTreeNode childTree = fla.moveNode(destinationPath, sourcePath);
        logger.debug("PopUpBucketBuilder [CHILDTREE PATH]="+childTree.getPath());
        
        if (parent != null) {

            httpSession.setAttribute("folderNode", parent);
            httpSession.setAttribute("folderPath", FolderPaths.getPathToDisplay(parent.getPath()));
            httpSession.setAttribute("path", parent.getPath().toString());

        } else {

            httpSession.removeAttribute("folderNode");
            httpSession.removeAttribute("folderPath");
            httpSession.removeAttribute("path");

        }

        // These keys describe the moved folder at its new location for pages loaded afterwards.
        httpSession.setAttribute("newFolderName", FolderPaths.getPathToDisplay(childTree.getPath()));
        httpSession.setAttribute("childPath", FolderPaths.getPath(childTree.getPath()));
        out.println(" <script language=\"JavaScript\">");
        out.println("     top.opener." + settingsTopFrame + ".rightFrame.location = \"../basicSearch.do\";");
        // The entry last clicked in the opener's menu is taken as the moved folder: its parent is
        // opened and the entry removed before the folder is re-added.
        out.println("     var id = top.opener." + settingsTopFrame + ".theMenu.lastPMClicked");
        out.println("     top.opener." + settingsTopFrame + ".theMenu.openParent(top.opener." + settingsTopFrame + ".theMenu.lastPMClicked);");
        out.println("     top.opener." + settingsTopFrame + ".theMenu.rmvEntry(id);");
        // fatherId is the destination's last folder id; getIdMapping turns it into the menu entry
        // index, or null when the destination is not in the menu.
        String fatherId = FolderPaths.getLastFolderId(destinationPath);
        String childId = String.valueOf(childTree.getId());
        out.println(" var addTo = top.opener." + settingsTopFrame + ".theMenu.getIdMapping(" + fatherId + ");");
        // Three cases: destination absent from the menu adds the folder at the root with '-1';
        // destination present with FirstChild set and at most 0 gets its child nodes printed by
        // getMoreNodes and FirstChild set to -2; otherwise only the moved folder is added with
        // addNodes.
        out.println(" if (addTo!=null){");
        out.println("      if ((addTo!=-1)&&(top.opener." + settingsTopFrame + ".theMenu.entry[addTo].FirstChild!=null)&&(top.opener." + settingsTopFrame + ".theMenu.entry[addTo].FirstChild<=0)){");
        // getMoreNodes receives out and its returned text is also printed here.
        out.print(this.folderBuilder.getMoreNodes(fatherId, "addTo", "theMenu", out, true, roleId));
        // If FirstChild is still -1 after the nodes are added, the entry is marked closed.
        out.println("         if (top.opener." + settingsTopFrame + ".theMenu.entry[addTo].FirstChild==-1){");
        out.println("              top.opener." + settingsTopFrame + ".theMenu.entry[addTo].isopen=false;");
        out.println("         }");
        out.println("          top.opener." + settingsTopFrame + ".theMenu.entry[addTo].FirstChild = -2");
        out.println("      }else{");
        out.println("          top.opener." + settingsTopFrame + ".addNodes(" + childId + ",'childId" + childId + "','" + StringEscapeUtils.escapeJavaScript(childTree.getName()) + "',addTo," + childTree.getChildCount() + ",'theMenu');");
        out.println("      }");
        out.println("}else{");
        out.println("  top.opener." + settingsTopFrame + ".addNodes(" + childId + ",'childId" + childId + "','" + StringEscapeUtils.escapeJavaScript(childTree.getName()) + "','-1'," + childTree.getChildCount() + ",'theMenu');");
        out.println("}");
        out.println("top.opener." + settingsTopFrame + ".theMenu.reload();");
        out.println("top.close();");
        out.println("</script>");

    }

    /**
     * Moves each selected asset to the destination only when it belongs to exactly one folder;
     * assets with a count of 0 or more than 1 are untouched and reported as invalid. Both lists
     * and the destination go into the session and the left frame loads the confirmation page.
     */
    private void moveFilesTo(Engine engine, FileLibraryAdmin fla, String destinationPath, HttpSession httpSession, PrintWriter out, String topFrame) {
        logger.debug("Move file action detected.");
        ArrayList<Asset> invalidFiles = new ArrayList<>();
        ArrayList<Asset> validFiles = new ArrayList<>();
        try {

            TreePath destination = fla.getTreePath(destinationPath);
            List<TreePath> destinations = Arrays.asList(destination);
            httpSession.removeAttribute("invalidFiles");
            httpSession.removeAttribute("validFiles");

            logger.info("Destination path is " + destination.toString());

            for (Asset asset : engine.getActiveSelection().getAssets()) {
                logger.debug("Found asset in selection");

                if (AirportContext.context().getAssetManager().getFoldersCount(asset) == 1) {
                    logger.debug("Asset belongs to a single folder");
                    // Sets the asset's folders to the single-element destination list.
                    AirportContext.context().getAssetManager().setFoldersWithoutACL(destinations, asset);
                    validFiles.add(asset);
                    logger.info("Moved " + asset);

                } else {
                    logger.info("Asset " + asset + " belongs to multiple folders.");
                    invalidFiles.add(asset);

                }
            }

        } catch (SessionException exception) {
            // After either exception the lists hold only the assets handled so far, and the
            // session keys and confirmation page still follow, so a partial move is reported as it
            // stands.
            exception.printStackTrace();

        } catch (SQLException ex) {
            logger.error("unable to getFoldersCount.",ex);
        }
        httpSession.setAttribute("destinationPath", destinationPath);
        httpSession.setAttribute("invalidFiles", invalidFiles);
        httpSession.setAttribute("validFiles", validFiles);

        out.println(" <script language=\"JavaScript\">");
        // This pop-up is not closed; the left frame of its own top window is replaced with the
        // confirmation page.
        out.println("    top.frames['leftFrame'].location.replace(\"moveFilesConfirmation.do\");");
        out.println(" </script>");

    }

    /**
     * A type of "Selection" copies the whole active selection; a missing or other type copies the
     * single asset named by the assetId parameter.
     */
    private void copyTo(HttpServletRequest req, Engine engine, FileLibraryAdmin fla, String destinationPath, HttpSession httpSession, PrintWriter out, String topFrame) throws HierarchyException, NumberFormatException {

        String type = PR.getParameter(req, "type");
        logger.debug(" PopUpBucketBuilder:: type = " + type);
        if (type != null && type.equals(SELECTION)) {

            this.copySelectionTo(engine, fla, destinationPath, httpSession, out);

        } else {
            this.copyBucketTo(req, httpSession, destinationPath, fla, out, topFrame);
        }
    }

    /**
     * A non-numeric assetId throws NumberFormatException, which writeJavascript does not catch.
     * After the copy the opener's right frame shows the asset's index page when that frame exists;
     * otherwise the whole opener goes to the toggle-bar page for the asset.
     */
    private void copyBucketTo(HttpServletRequest req, HttpSession httpSession, String destinationPath, FileLibraryAdmin fla, PrintWriter out, String topFrame) throws NumberFormatException, PathHierarchyException {

        int assetId = Integer.parseInt(PR.getParameter(req, "assetId"));
        logger.debug(" PopUpBucketBuilder::  assetId = " + assetId);
        this.addAssetToFolder(destinationPath, assetId, fla);
        logger.debug("PopUpBucketBuilder::  after setting the folder ");
        out.println(" <script language=\"JavaScript\">");
        out.println("if(top.opener." + topFrame + "."+"rightFrame"+"){");
        out.println("     top.opener." + topFrame + "."+"rightFrame"+".location = \"../index.do?PhotoId=" + assetId + "\";");
        out.println("}else{");
        out.println("     top.opener.location = \"../assetToggleBar.do?ActionName=showIndex&tempParam=showIndex&PhotoId=" + assetId + "\";");
        out.println("}");
        out.println("     top.close();");
        out.println(" </script>");

    }

    /**
     * The destination is resolved before AddAssetsIntoFolder runs, so a path getTreePath rejects
     * fails before any asset is added. The opener is not reloaded; only the pop-up closes. A
     * SessionException is printed and no script is written, leaving the pop-up open.
     */
    private void copySelectionTo(Engine engine, FileLibraryAdmin fla, String destinationPath, HttpSession httpSession, PrintWriter out) throws HierarchyException {

        try {

            AssetSet assets = engine.getActiveSelection().getAssets();
            TreePath treePath = fla.getTreePath(destinationPath);
            AddAssetsIntoFolder.addAssetsIntoFolder(assets, destinationPath);
            httpSession.setAttribute("newFolderName", FolderPaths.getPathToDisplay(treePath));
            httpSession.setAttribute("childPath", FolderPaths.getPath(treePath));
            out.println(" <script language=\"JavaScript\">");
            out.println("    top.close();");
            out.println(" </script>");

        } catch (SessionException ex) {

            ex.printStackTrace();

        }

    }

    /**
     * Opens the menu in the window named by referencePath along a dotted path, shows search
     * results for that path and records it in the session. Nothing is written unless path is
     * non-null and both path and referencePath pass isScriptName.
     */
    private void goToPath(HttpServletRequest req, PrintWriter out, HttpSession httpSession, String topFrame, int roleId) throws HierarchyException {

        String path = PR.getParameter(req, "path");
        String referencePath = PR.getParameter(req, "referencePath");
        String instanceName = PR.getParameter(req, "instanceName");


        if (path != null && FolderBucketBuilder.isScriptName(path) && FolderBucketBuilder.isScriptName(referencePath)) {

            List pathList = this.stringPathToList(path);
            out.println(" <script language=\"JavaScript\">");
            out.println("  var addTo =-1;");

            for (int i = 0; i < pathList.size(); i++) {

                // Each segment is looked up in the menu and, when found, selected and opened.
                out.println(" var id = " + referencePath + ".theMenu.getIdMapping('" + pathList.get(i) + "');");
                out.println(" if ((id!=null)&&(id!=-1)){");
                out.println("     " + referencePath + ".theMenu.selectEntry(id);");
                out.println("     " + referencePath + ".theMenu.setEntry(id,true);");
                out.println(" }");
                // The Java comparison is printed as a literal true or false, so the block runs
                // when the segment was not found or on the last segment: for "1.4.8" it runs at
                // segment "8" regardless.
                out.println(" if ((id==null)||(" + (i == pathList.size() - 1) + ")){");

                // Nodes are loaded only from the third segment on: the previous segment's children
                // are printed through getMoreNodes and the lookup, select and open repeat for the
                // current segment.
                if (i > 1) {

                    out.println("if (" + referencePath + ".theMenu!=null){");
                    out.println(" addTo =" + referencePath + ".theMenu.getIdMapping('" + pathList.get(i - 1) + "');");
                    out.print(this.folderBuilder.getMoreNodes((String) pathList.get(i - 1), "addTo", instanceName, out, false, roleId));
                    out.println(" id = " + referencePath + ".theMenu.getIdMapping('" + pathList.get(i) + "');");
                    out.println(" " + referencePath + ".theMenu.selectEntry(id);");
                    out.println(" " + referencePath + ".theMenu.setEntry(id,true);");
                    out.println(" }");

                }

                out.println(" }");

            }

            // Stores the reached path in the session through FolderBucketBuilder before the right
            // frame is sent to search that path.
            this.folderBuilder.storeFolderInfo(path, httpSession, true);
            out.println("if (" + referencePath + ".rightFrame.location!=null)");
            out.println("     " + referencePath + ".rightFrame.location = \"../basicSearch.do?path=" + path + "\";");
            // A left frame showing another menu option than "library" is switched to the library
            // view; otherwise the menu is reloaded.
            out.println(" if ((" + referencePath + ".leftFrame.menuOption) && (" + referencePath + ".leftFrame.menuOption !=\"library\")){");
            out.println("    " + referencePath + ".leftFrame.location = \"../left.do?option=library\";");
            out.println(" }else{");
            out.println("  " + referencePath + ".theMenu.reload();");
            out.println("  }");

            // The pop-up closes only when referencePath names the opener's top frame, meaning the
            // script is running inside the pop-up.
            if (referencePath.equals("top.opener." + topFrame)) {

                out.println("top.close();");

            }

            out.println(" </script>");

        }

    }

}
