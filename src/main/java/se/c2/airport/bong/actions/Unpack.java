/*
 * Struts action that extracts the files chosen from archives and turns each one into an asset in a
 * file-library folder. process reads the chosen files and archives from the session and the target
 * folder from the request. When the "folders" parameter is "all", it first mirrors the archives'
 * directory trees. For each file, unpackArchiveFile extracts it into a per-user unpack directory,
 * using ZipFile for .zip and ArchiveStreamFactory for other formats, and picks the target node
 * through getTreeNode and makeDirs. It then creates the asset, moves the file into storage
 * repository 5 and sends an update task. The map `created`, keyed by archive folder path, lives
 * for one request and lets later files reuse folder nodes already made.
 */
package se.c2.airport.bong.actions;

import com.google.common.io.Files;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.tree.TreePath;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.io.IOUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.archive.Archive;
import se.c2.business.archive.ArchiveDirectory;
import se.c2.business.archive.ArchiveFile;
import se.c2.business.asynchronicservices.task.UpdateAssets;
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.asset.family.Family;
import se.c2.business.entity.asset.filereference.FileReference;
import se.c2.business.entity.tree.TreeModelFactory;
import se.c2.business.entity.tree.XMTreeNode;
import se.c2.business.entity.user.Session;
import se.c2.business.entity.user.User;
import se.c2.business.hierarchy.FileLibraryAdmin;
import se.c2.business.hierarchy.HierarchyException;
import se.c2.business.hierarchy.PathHierarchyException;
import se.c2.business.util.SWDate;
import se.c2.exceptions.user.ExpiredSessionException;
import se.c2.util.file.FileUtil;
import se.c2.util.file.MimeTypeMapper;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;
import se.c2.web.contentProvider.insert.ProcessCustomInsert;

public class Unpack extends EngineAction {

    /**
     * slf4j Logger for Unpack
     */
    private final Logger logger = LoggerFactory.getLogger(getClass().getName());

    public Unpack() {
    }

    /**
     * Both lists come from the session set by an earlier step. Each file's path starts with its
     * archive's index in `archives`. For "folders", "all" pre-creates every folder, "none" puts
     * every file in the destination, and any other value places files by their path inside the
     * archive. Only HierarchyException is turned into the "error" forward.
     */
    public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        try {
            List<ArchiveFile> fileList = (List<ArchiveFile>) request.getSession().getAttribute("selectedFiles");
            List<Archive> archives = (List<Archive>) request.getSession().getAttribute("archives");
            String destFolderPath = request.getParameter("destinationFolderPath");

            Map<String, XMTreeNode> created = new HashMap<String, XMTreeNode>();
            String unpackFolders = request.getParameter("folders");
            FileLibraryAdmin fla = new FileLibraryAdmin();

            TreePath tp = fla.getTreePath(destFolderPath);
            XMTreeNode treeNode = (XMTreeNode) tp.getLastPathComponent();

            // One timestamp is shared by every folder and asset created in this request.
            SWDate date = new SWDate(System.currentTimeMillis());

            if (unpackFolders.equals("all")) {
                for (Archive arch : archives) {
                    makeAllFolders(arch.getDirs(), created, treeNode, date, "");
                }
            }

            for (ArchiveFile archFile : fileList) {
                unpackArchiveFile(archFile, archives, unpackFolders, fla, destFolderPath, created, date);
            }

        } catch (HierarchyException he) {
            logger.error("Failed to find folder when unpacking archives", he);
            return mapping.findForward("error");
        }
        return mapping.findForward("success");
    }

    /**
     * On a cache miss, walks down from the root node one path segment at a time. Each segment is
     * matched against the current node's children, and when several children share the name, the
     * last one scanned wins. A missing segment becomes a new "Asset" node owned by the session
     * user. Example: folderPath "a/b" under a root holding only "a" descends into "a", creates "b"
     * and caches "a/b" → b. A later file in "a/b" then gets the cached node without any scan.
     */
    private XMTreeNode makeDirs(String folderPath, String root, Map<String, XMTreeNode> created, SWDate date, FileLibraryAdmin fla)
            throws HierarchyException {

        String[] dirs = folderPath.split("/");
        TreePath tp = fla.getTreePath(root);
        XMTreeNode treeNode = (XMTreeNode) tp.getLastPathComponent();

        XMTreeNode child;
        if (created.get(folderPath) == null) {
            for (int i = 0; i < dirs.length; i++) {
                boolean found = false;
                Enumeration<XMTreeNode> childNodes = treeNode.children();
                while (childNodes.hasMoreElements()) {
                    child = childNodes.nextElement();
                    if (dirs[i].equals(child.getName())) {
                        found = true;
                        treeNode = child;
                    }
                }
                if (!found) {
                    child = TreeModelFactory.createInstance("Asset", dirs[i]);
                    child.setCreated(date);
                    getNodeUser(child);

                    treeNode.addChild(child);
                    treeNode = child;
                }
            }
            created.put(folderPath, treeNode);
            return treeNode;
        } else {
            return created.get(folderPath);
        }
    }

    /**
     * Copies the zip entry in 1 KB chunks. On an IOException the error is logged, the partial file
     * is deleted and null is returned.
     */
    private File unpack(ZipFile zipFile, ZipArchiveEntry zae, String fName) {
        // destFile can throw IllegalArgumentException for a name that escapes the unpack
        // directory. That happens before any stream is opened and is not caught here.
        File destination = destFile(fName);

        try (OutputStream out = new FileOutputStream(destination);) {
            try (InputStream in = zipFile.getInputStream(zae);) {
                int read = 0;
                byte[] bytes = new byte[1024];
                while ((read = in.read(bytes)) != -1) {
                    out.write(bytes, 0, read);
                }
                out.flush();
            }
        } catch (IOException ioe) {
            logger.error("Failed to write file " + destination.getAbsolutePath(), ioe);
            // Removes the partially written file so a failed copy leaves nothing behind in the
            // unpack directory.
            destination.delete();
            return null;
        }
        return destination;
    }

    /**
     * The BufferedInputStream gives ArchiveStreamFactory the mark/reset support it needs to detect
     * the archive format. Entries are matched on their whole name, folders included.
     */
    private File unpack(String filePath, String fName, String entryName) {
        File destination = destFile(fName);
        try (InputStream fileIn = new BufferedInputStream(new FileInputStream(filePath));
                ArchiveInputStream in = new ArchiveStreamFactory().createArchiveInputStream(fileIn);) {

            boolean found = false;
            ArchiveEntry ae;
            // stop on the matching entry so the stream stays positioned at its data
            while (!found && (ae = in.getNextEntry()) != null) {
                if (ae.getName().equals(entryName)) {
                    found = true;
                }
            }
            // When no entry matches, null is returned before the output stream is opened, so no
            // file is created.
            if (found) {
                try (OutputStream out = new FileOutputStream(destination);) {
                    IOUtils.copy(in, out);
                }
            } else {
                return null;
            }
        } catch (ArchiveException ex) {
            // Thrown when the stream's format cannot be detected.
            logger.error("Could not unpack non-zipfile " + fName, ex);
            return null;
        } catch (IOException ioe) {
            logger.error("Failed to write file " + destination.getAbsolutePath(), ioe);
            destination.delete();
            return null;
        }
        return destination;
    }

    /**
     * The MIME type comes from the file name and selects the asset family. Hard facts, the folder
     * link and the file reference are saved before the file is moved, because the storage name
     * needs the asset id.
     */
    private Asset makeAsset(XMTreeNode node, File file, SWDate date, String insertedBy, String extension) throws SQLException, IOException {
        String fileType = MimeTypeMapper.toMimeType(file.getName());
        Family family = getFamily(fileType);
        Asset asset = AirportContext.context().getAssetManager().createAsset("Asset", family);

        insertAssetWithHardfacts(asset, fileType, file, insertedBy, date, node);
        createOriginalFileReference(asset, extension);
        return asset;
    }

    private void moveToStorage(File file, Asset asset, String extension) {
        // Example: asset 1234 with extension ".jpg" becomes "5_1234.jpg" in the root of repository
        // 5. This matches the path id 5 and the extension saved by createOriginalFileReference. A
        // failed move is only logged, and the asset record stays.
        String storageFile = "5_" + asset.getAssetId() + extension;
        String storagePath = AirportContext.context().getFileRepositoryManager().getFileRepository(5).getAbsoluteUNC() + File.separator + storageFile;
        try {
            Files.move(file, new File(storagePath));
        } catch (IOException ex) {
            logger.error("Could not move file " + file.getAbsolutePath() + " to " + storagePath, ex);
        }
    }

    private void sendThumbnailTasks(Asset asset, String clientName) {
        try {
            // Failures are logged so the unpack loop goes on with the next file.
            UpdateAssets updateassets = new UpdateAssets(asset.getAssetIdStr(), clientName, "", "", "", "5");
            updateassets.update();
        } catch (Exception ex) {
            logger.error("Failed to send thumbnail for asset " + asset.getAssetId(), ex);
        }
    }

    /**
     * Each user gets a subdirectory of the configured UnpackDirectory, created on demand. The name
     * is checked both as resolved by File and as built by string concatenation. For example, an
     * fName of "../other/x" canonicalizes outside the user directory and is rejected.
     */
    private File destFile(String fName) {
        String unpackDirectory = RM.getString("Settings", "UnpackDirectory");
        File unpackForUser = new File(unpackDirectory, engine.getUserName());
        if (!unpackForUser.exists()) {
            unpackForUser.mkdirs();
        }
        File destination = new File(unpackForUser.getPath() + File.separator + fName);
        if (!isInsideDirectory(unpackForUser, new File(unpackForUser, fName))
                || !isInsideDirectory(unpackForUser, destination)) {
            throw new IllegalArgumentException("Archive entry " + fName + " resolves outside the unpack directory");
        }
        return destination;
    }

    /**
     * Paths are canonicalized before the prefix test, and the directory path always ends with a
     * separator. That way "/unpack/bob2/f" is not taken as inside "/unpack/bob". An IOException
     * counts as outside.
     */
    private static boolean isInsideDirectory(File directory, File file) {
        try {
            String directoryPath = directory.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(directoryPath.endsWith(File.separator) ? directoryPath : directoryPath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Archive directory names end with a separator character that is stripped, so "images/" gives
     * the node name "images". An existing child with that name is reused, and otherwise a new one
     * is created with the shared date and the session user. The method then recurses into the
     * subdirectories with that child as parent.
     */
    private void makeAllFolders(List<ArchiveDirectory> dirs, Map<String, XMTreeNode> created, XMTreeNode node, SWDate date, String path)
            throws PathHierarchyException {
        XMTreeNode child = null;
        for (ArchiveDirectory dir : dirs) {
            String name = dir.getName().substring(0, dir.getName().length() - 1);
            child = null;
            List<XMTreeNode> children = node.getChildren();
            for (XMTreeNode treeChild : children) {
                if (treeChild.getName().equals(name)) {
                    child = treeChild;
                    break;
                }
            }

            if (child == null) {
                child = TreeModelFactory.createInstance("Asset", name);
                child.setCreated(date);
                getNodeUser(child);
                node.addChild(child);
            }
            path = path + dir.getName();
            created.put(path, node);
            makeAllFolders(dir.getDirs(), created, child, date, path);
        }
    }

    /**
     * Returns an empty string when the session has expired, so the asset is still inserted.
     */
    private String getInsertionUser() {
        String insertedBy = "";
        try {
            Session session = engine.getSession();
            insertedBy = session.getUser().getLogin();
        } catch (ExpiredSessionException ex) {
            logger.error("", ex);
        }
        return insertedBy;
    }

    /**
     * SQLException is logged and the file is skipped. IOException from the family lookup
     * propagates to process.
     */
    private void createThumbnails(File file, XMTreeNode node, SWDate date, String insertedBy) throws IOException {
        try {
            // The extension keeps its dot. A file name without a '.' gets an empty extension.
            int dot = file.getName().lastIndexOf('.');
            String extension = dot >= 0 ? file.getName().substring(dot) : "";
            Asset asset = makeAsset(node, file, date, insertedBy, extension);
            moveToStorage(file, asset, extension);
            String clientName = RM.getClientName();
            sendThumbnailTasks(asset, clientName);
        } catch (SQLException ex) {
            logger.error("Failed to create asset for " + file.getAbsolutePath(), ex);
        }
    }

    /**
     * Sets the node's owner to the session user's login. On an expired session the node is left
     * without an owner, and only a stack trace is printed.
     */
    private void getNodeUser(XMTreeNode child) {
        User user = null;
        try {
            Session session = this.engine.getSession();
            user = session.getUser();
            child.setUser(user.getLogin());
        } catch (ExpiredSessionException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Records the stored file under repository/path 5 with the extension kept with its dot, the
     * same values moveToStorage uses to name the file.
     */
    private void createOriginalFileReference(Asset asset, String extension) {
        FileReference fileRef = new FileReference(asset.getAssetId(), "5");
        fileRef.setPathId(5);
        fileRef.setFileExtension(extension);
        AirportContext context = AirportContext.context();
        context.getAssetManager().saveFileReference(fileRef);
    }

    /**
     * Saves type, name, size in KB, inserting user and date. It then links the asset to the target
     * node's id.
     */
    private void insertAssetWithHardfacts(Asset asset, String fileType, File file, String insertedBy, SWDate date, XMTreeNode node) throws SQLException {
        ProcessCustomInsert pci = new ProcessCustomInsert();
        pci.saveHardFactsCF(asset, fileType, file.getName(), FileUtil.getKBSize(file.length()), insertedBy, date.toString());
        pci.saveAssetPath(node.getId() + "", asset.getAssetId());
    }

    /**
     * Takes the first family listed for the type, so an empty list makes get(0) throw.
     */
    private Family getFamily(String fileType) throws IOException {
        return Family.getFamily(MimeTypeMapper.getFamilyByFileType(fileType)).get(0);
    }

    private void unpackArchiveFile(ArchiveFile archFile, List<Archive> archives, String unpackFolders, FileLibraryAdmin fla, String destFolderPath, Map<String, XMTreeNode> created, SWDate date) throws HierarchyException, NumberFormatException, IOException, PathHierarchyException {
        // The text before the first comma of the path is the archive index. For example, "1,3"
        // selects archives.get(1).
        int archivePos = Integer.valueOf(archFile.getPath().split(",")[0]);
        String filePath = archives.get(archivePos).getFilePath();
        File file = null;
        String fName = archFile.getName();
        // Only paths ending in lower-case ".zip" use ZipFile. Others, such as .tar or .gz, go
        // through the format-detecting stream.
        if (filePath.matches(".*\\.zip$")) {
            try (ZipFile zipFile = new ZipFile(filePath);) {
                ZipArchiveEntry zae = zipFile.getEntry(archFile.getLongName());
                file = unpack(zipFile, zae, fName);
            }
        } else {
            file = unpack(filePath, fName, archFile.getLongName());
        }
        // A failed or missing extraction skips this file without creating a folder or asset.
        if (file == null) {
            return;
        }

        XMTreeNode node = null;
        node = getTreeNode(unpackFolders, fla, destFolderPath, archFile, created, date);

        String insertedBy = getInsertionUser();
        createThumbnails(file, node, date, insertedBy);

        TreePath tp = fla.getTreePath(destFolderPath);
        tp.getLastPathComponent();
    }

    /**
     * With "none", or for an entry at the archive root, the destination folder is used. Otherwise
     * the entry's folder part is created or reused under the destination. Example:
     * "docs/img/a.png" resolves through makeDirs("docs/img", ...).
     */
    private XMTreeNode getTreeNode(String unpackFolders, FileLibraryAdmin fla, String destFolderPath, ArchiveFile archFile,
            Map<String, XMTreeNode> created, SWDate date) throws HierarchyException {
        XMTreeNode node;
        if (unpackFolders.equals("none")) {
            TreePath tp = fla.getTreePath(destFolderPath);
            node = (XMTreeNode) tp.getLastPathComponent();
        } else {
            String dirPath = archFile.getLongName();
            int index = dirPath.lastIndexOf('/');
            if (index == -1) {
                TreePath tp = fla.getTreePath(destFolderPath);
                node = (XMTreeNode) tp.getLastPathComponent();
            } else {
                dirPath = dirPath.substring(0, index);
                node = makeDirs(dirPath, destFolderPath, created, date, fla);
            }
        }
        return node;
    }

}
