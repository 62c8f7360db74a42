package se.c2.business.upload;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.customfield.CustomField;
import se.c2.business.customfield.DescriptorPanelBuilderFactory;
import se.c2.business.customfieldvalue.CustomFieldValue;
import se.c2.business.customfieldvalue.CustomFieldValueCollection;
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.asset.AssetFileManipulator;
import se.c2.business.entity.asset.family.Family;
import se.c2.business.entity.tree.TreeModelFactory;
import se.c2.business.entity.tree.XMTreeNode;
import se.c2.business.entity.user.Session;
import se.c2.business.entity.user.role.Role;
import se.c2.business.messaging.MessagingFacade;
import se.c2.business.util.BusinessConstants;
import se.c2.business.util.RequestParametersConvertor;
import se.c2.business.util.SWDate;
import se.c2.data.access.StatementBundle;
import se.c2.data.implementation.FileSystem;
import se.c2.util.file.FileUtil;
import se.c2.util.file.MimeTypeMapper;
import se.c2.util.resources.RM;
import se.c2.web.uploadselection.FileInfo;

/**
 * The files a user uploaded (Settings/UploadDirectory/&lt;incoming folder&gt;): inserting them as assets of a
 * folder, handing them to another user, deleting them.
 */
public class UploadFacade {

    private static final Logger logger = LoggerFactory.getLogger(UploadFacade.class);
    /** The files being inserted. */
    private static final Set<String> MARKED = ConcurrentHashMap.newKeySet();

    private final Session session;

    public UploadFacade(Session session) {
        this.session = session;
    }

    /** The files chosen on the page: file_0 .. file_&lt;totalFiles-1&gt; that are sent. */
    public static List<FileInfo> getSelectedAssetsAndFormats(Map<String, String> parameters) {
        List<FileInfo> files = new ArrayList<>();
        int totalFiles = Integer.parseInt(parameters.getOrDefault("totalFiles", "0"));
        for (int i = 0; i < totalFiles; i++) {
            String file = parameters.get("file_" + i);
            if (file != null && !file.isEmpty()) {
                files.add(new FileInfo(file, parameters.get("sizeAndUnit_" + i)));
            }
        }
        return files;
    }

    /** The values the role may index (operation 3) that the form sends. */
    public static List<CustomFieldValue> getCustomFieldCollection(Map<String, String[]> parameters, Role role) {
        List<CustomFieldValue> values = new ArrayList<>();
        for (CustomField field : AirportContext.context().getCustomFieldManager().getAllCustomFields(role, 3, RM.getLanguage())) {
            try {
                List<String> sent = DescriptorPanelBuilderFactory.getInstance(field.getImplementedBy(), field).getValues(3, parameters);
                if (!sent.isEmpty()) {
                    values.add(new CustomFieldValue(field, sent));
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("No form reader for field " + field.getId(), e);
            }
        }
        return values;
    }

    /** Marks the files as being inserted, so that the pages no longer offer them. */
    public void markAllFilesToInsert(List<FileInfo> files) {
        for (FileInfo file : files) {
            MARKED.add(file.getFile().getAbsolutePath());
        }
    }

    public static boolean isMarked(File file) {
        return MARKED.contains(file.getAbsolutePath());
    }

    /** Inserts the files into the folder of the node path myPath and queues their thumbnails. */
    public List<String> insertFiles(List<FileInfo> files, Map<String, String[]> parameters) {
        String nodeId = lastFolderId(first(parameters, "myPath"));
        List<String> problems = new ArrayList<>();
        for (FileInfo file : files) {
            insertAndQueue(file, nodeId, parameters, problems);
        }
        return problems;
    }

    /** As insertFiles, into the node path "path" (else myPath), with the files' sub-folders made below it. */
    public List<String> insertFilesWithFolders(List<FileInfo> files, Map<String, String[]> parameters) {
        String path = first(parameters, "path") != null ? first(parameters, "path") : first(parameters, "myPath");
        XMTreeNode top = TreeModelFactory.getInstance(Integer.parseInt(lastFolderId(path)), "Asset");
        List<String> problems = new ArrayList<>();
        for (FileInfo file : files) {
            XMTreeNode folder = top;
            Path folders = Paths.get(file.getPath()).getParent();
            for (int i = 1; folders != null && i < folders.getNameCount(); i++) {
                String name = folders.getName(i).toString();
                XMTreeNode child = folder.getChild(name);
                if (child == null) {
                    child = TreeModelFactory.createInstance("Asset", name);
                    child.setUser(session.getLogin());
                    folder.addChild(child);
                }
                folder = child;
            }
            insertAndQueue(file, String.valueOf(folder.getId()), parameters, problems);
        }
        return problems;
    }

    private void insertAndQueue(FileInfo file, String nodeId, Map<String, String[]> parameters, List<String> problems) {
        try {
            Asset asset = insertFile(file, nodeId, session.getLogin(), parameters);
            MessagingFacade.sendThumbnailTask(asset, session.getLogin());
        } catch (RuntimeException e) {
            logger.error("Could not insert " + file.getFileName(), e);
            problems.add(file.getName());
        }
    }

    /**
     * Makes the user's uploaded file an asset of the folder: its family, file name, size, insertion date and inserter (and
     * the upload status Free_300 when sent), its place in the folder, and the file moved to repository 5 as
     * its original.
     */
    static Asset insertFile(FileInfo file, String nodeId, String login, Map<String, String[]> parameters) {
        File source = file.getFile();
        MARKED.remove(source.getAbsolutePath());
        if (!isUploadOf(file, login)) {
            throw new IllegalArgumentException(file.getFileName() + " is no upload of " + login);
        }
        String name = source.getName();
        String familyName = MimeTypeMapper.toFamily(name);
        Family family = Family.getFamily(familyName.isEmpty() ? "UNKNOWN" : familyName).get(0);
        Asset asset = AirportContext.context().getAssetManager().createAsset("Asset", family);
        CustomFieldValueCollection facts = asset.getCustomFields().getCustomFieldValues();
        facts.setCustomFieldValue(BusinessConstants.FILE_NAME, name);
        facts.setCustomFieldValue(BusinessConstants.SIZE, String.valueOf(FileUtil.getKBSize(source.length())));
        facts.setCustomFieldValue(BusinessConstants.INSERTION_DATE, new SWDate(System.currentTimeMillis()).toString());
        facts.setCustomFieldValue(BusinessConstants.INSERTION_BY, login);
        if ("PICTURE".equals(familyName)) {
            storeSize(facts, source);
        }
        String uploadStatus = first(parameters, "Free_300");
        if (uploadStatus != null && !uploadStatus.isEmpty()) {
            facts.setCustomFieldValue(BusinessConstants.UPLOAD_STATUS, uploadStatus);
        }
        asset.saveAllCustomFields();
        StatementBundle place = new StatementBundle("INSERT INTO AssetNode (dataId, nodeId) VALUES (?, ?)");
        place.addValue(asset.getAssetId());
        place.addValue(Integer.parseInt(nodeId));
        AirportContext.context().getBroker().executeQuery(place);
        new AssetFileManipulator().storeOriginal(asset, source);
        return asset;
    }

    /** Moves the session user's files to the upload folder of the user; the files where they now lie. */
    public List<FileInfo> moveSelectedAssets(List<FileInfo> files, String login) {
        String folder = AirportContext.context().getUserManager().getUser(login).getIncomingFolder();
        List<FileInfo> moved = new ArrayList<>();
        for (FileInfo file : files) {
            if (!isUploadOf(file, session.getLogin())) {
                continue;
            }
            String path = folder + File.separator + file.getName();
            FileSystem.moveFile(file.getFile().getPath(), new File(RM.getString("Settings", "UploadDirectory"), path).getPath());
            moved.add(new FileInfo(path, file.getSizeAndUnit()));
        }
        return moved;
    }

    /** Deletes the session user's uploaded files chosen on the page. */
    public void deleteSelectedAssets(Map<String, String[]> parameters) throws SQLException {
        for (FileInfo file : getSelectedAssetsAndFormats(RequestParametersConvertor.convertFromMapWithArray(parameters))) {
            if (isUploadOf(file, session.getLogin())) {
                file.getFile().delete();
            }
        }
    }

    /** Deletes the session user's uploaded files the page found corrupt (comma-separated in "corrupts"). */
    public void deleteCorruptAssets(Map<String, String[]> parameters) {
        String corrupts = first(parameters, "corrupts");
        for (String corrupt : corrupts == null ? new String[0] : corrupts.split(",")) {
            if (!corrupt.isEmpty() && isUploadOf(new FileInfo(corrupt, ""), session.getLogin())) {
                new FileInfo(corrupt, "").getFile().delete();
            }
        }
    }

    /** True when the file lies in the upload folder of the user. */
    static boolean isUploadOf(FileInfo file, String login) {
        Path folder = Paths.get(RM.getString("Settings", "UploadDirectory"),
                AirportContext.context().getUserManager().getUser(login).getIncomingFolder()).toAbsolutePath().normalize();
        return file.getFile().toPath().toAbsolutePath().normalize().startsWith(folder);
    }

    /** The folder id of a node path: "1.12.57" gives "57". */
    static String lastFolderId(String path) {
        return path.substring(path.lastIndexOf('.') + 1);
    }

    static String first(Map<String, String[]> parameters, String name) {
        String[] values = parameters.get(name);
        return values == null || values.length == 0 ? null : values[0];
    }

    /** A picture's width and height in pixels, which the order page reads. */
    private static void storeSize(CustomFieldValueCollection facts, File picture) {
        try {
            BufferedImage image = ImageIO.read(picture);
            if (image != null) {
                facts.setCustomFieldValue(BusinessConstants.WIDTH, String.valueOf(image.getWidth()));
                facts.setCustomFieldValue(BusinessConstants.HEIGHT, String.valueOf(image.getHeight()));
            }
        } catch (IOException e) {
            logger.warn("No size read from " + picture, e);
        }
    }
}
