package se.c2.business.entity.asset;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.tree.TreePath;
import java.util.Map;

import se.c2.AirportContext;
import se.c2.business.customfield.CustomField;
import se.c2.business.customfieldvalue.CustomFieldValue;
import se.c2.business.entity.asset.family.Family;
import se.c2.business.entity.asset.filereference.FileReference;
import se.c2.business.entity.tree.NestedTreeNode;
import se.c2.business.entity.tree.XMTreeNode;
import se.c2.business.entity.tree.XMTreePath;
import se.c2.business.entity.tree.dbimp.XMDBTreeNode;
import se.c2.business.entity.user.role.Role;
import se.c2.business.genericcfcollectionlink.AssetCFCollectionLink;
import se.c2.business.genericcfcollectionlink.GenericCFCollectionLink;
import se.c2.business.util.BusinessConstants;
import se.c2.business.util.SWDate;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;
import se.c2.util.file.FileUtil;

/**
 * A file of the archive with its metadata: the values of its custom fields hang off its
 * AssetCFCollection rows (date fields in AssetDateCFValue, the others in AssetFreeCFValue), its stored
 * files off its FileReference rows, one per format code ("5" original, "9" thumbnail, ...).
 */
public class Asset {

    private final int assetId;
    private Family family;
    private GenericCFCollectionLink customFields;
    private final Map<Integer, List<String>> loadedValues = new HashMap<>();

    public Asset(int assetId) {
        this.assetId = assetId;
    }

    Asset(int assetId, Family family) {
        this.assetId = assetId;
        this.family = family;
    }

    public int getAssetId() {
        return assetId;
    }

    public String getAssetIdStr() {
        return String.valueOf(assetId);
    }

    public Family getFamily() {
        if (family == null) {
            StatementBundle query = new StatementBundle("SELECT f.id, f.name FROM Asset a JOIN Family f ON f.id=a.familyId WHERE a.assetId=?");
            query.addValue(assetId);
            RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query);
            family = rows.hasNext() ? new Family(((Number) rows.getElement("id")).intValue(), (String) rows.getElement("name")) : null;
        }
        return family;
    }

    /** The first stored value of the field (a pick-list code, a date as "yyyy-MM-dd HH:mm:ss"), or null. */
    public String getCustomFieldValue(Integer customFieldId) {
        List<String> values = values(customFieldId);
        return values.isEmpty() ? null : values.get(0);
    }

    /** All stored values of the field (several for a multiple choice), none when it has no value. */
    public List<String> getCustomFieldValues(Integer customFieldId) {
        return values(customFieldId);
    }

    /** The stored code of the field's first value (a pick-list code; the login for INSERTION_BY), or null. */
    public String getCustomFieldCode(Integer customFieldId) {
        return getCustomFieldValue(customFieldId);
    }

    /** The file name as stored (FILE_NAME), or null. */
    public String getUnformattedFileTitle() {
        return getCustomFieldValue(BusinessConstants.FILE_NAME);
    }

    /** The first value of the field as shown (a pick-list value's text, a date), or null when the asset has none. */
    public String getCustomFieldValueForList(Integer customFieldId) {
        CustomField field = CustomField.getInstance(customFieldId);
        List<String> values = values(customFieldId);
        if (field == null || values.isEmpty()) {
            return values.isEmpty() ? null : values.get(0);
        }
        return new CustomFieldValue(field, values).getCustomFieldValueForList();
    }

    /** Reads the values of the fields now, for the getters to answer from. */
    public void loadCustomFields(List<Integer> customFieldIds) {
        for (Integer customFieldId : customFieldIds) {
            loadedValues.remove(customFieldId);
            loadedValues.put(customFieldId, values(customFieldId));
        }
    }

    private List<String> values(int customFieldId) {
        if (loadedValues.containsKey(customFieldId)) {
            return loadedValues.get(customFieldId);
        }
        List<String> values = new ArrayList<>();
        for (String table : new String[] {"AssetFreeCFValue", "AssetDateCFValue"}) {
            StatementBundle query = new StatementBundle("SELECT v.[value] FROM AssetCFCollection c JOIN " + table
                    + " v ON v.collectionId=c.collectionId WHERE c.assetId=? AND v.customFieldId=?");
            query.addValue(assetId);
            query.addValue(customFieldId);
            for (RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query); rows.hasNext(); rows.next()) {
                Object value = rows.getElement("value");
                values.add(value instanceof Timestamp ? new SWDate(((Timestamp) value).getTime()).toString() : (String) value);
            }
        }
        return values;
    }

    /** Stores the value as the field's only one. */
    public void setCustomFieldValue(int customFieldId, String value) {
        List<String> values = new ArrayList<>();
        values.add(value);
        store(new CustomFieldValue(CustomField.getInstance(customFieldId), values));
    }

    /** Adds a value to the field, in the value table of its kind ("Free": AssetFreeCFValue). */
    public void insertCFValue(String kind, int customFieldId, String value) {
        StatementBundle insert = new StatementBundle("INSERT INTO Asset" + kind + "CFValue (collectionId, customFieldId, [value])"
                + " SELECT collectionId, ?, ? FROM AssetCFCollection WHERE assetId=?");
        insert.addValue(customFieldId);
        insert.addValue(value);
        insert.addValue(assetId);
        AirportContext.context().getBroker().executeQuery(insert);
        loadedValues.remove(customFieldId);
    }

    /** The values set on the asset and not saved yet. */
    public GenericCFCollectionLink getCustomFields() {
        if (customFields == null) {
            customFields = new AssetCFCollectionLink(assetId);
        }
        return customFields;
    }

    public GenericCFCollectionLink getCustomFieldCollectionLink() {
        return getCustomFields();
    }

    public void setCustomFields(GenericCFCollectionLink customFields) {
        this.customFields = customFields;
    }

    /** Saves the values set on the asset, each replacing the field's stored ones. */
    public void saveAllCustomFields() {
        for (CustomFieldValue value : getCustomFields().getCustomFieldValues()) {
            store(value);
        }
    }

    private void store(CustomFieldValue value) {
        String table = "Date".equals(value.getCustomField().getType()) ? "AssetDateCFValue" : "AssetFreeCFValue";
        loadedValues.remove(value.getCustomFieldId());
        StatementBundle batch = new StatementBundle();
        for (String stored : new String[] {"AssetFreeCFValue", "AssetDateCFValue"}) {
            StatementBundle delete = new StatementBundle("DELETE FROM " + stored + " WHERE customFieldId=?"
                    + " AND collectionId IN (SELECT collectionId FROM AssetCFCollection WHERE assetId=?)");
            delete.addValue(value.getCustomFieldId());
            delete.addValue(assetId);
            batch.merge(delete);
        }
        for (String text : value.getAllCustomFieldValues()) {
            StatementBundle insert = new StatementBundle("INSERT INTO " + table + " (collectionId, customFieldId, [value])"
                    + " SELECT collectionId, ?, ? FROM AssetCFCollection WHERE assetId=?");
            insert.addValue(value.getCustomFieldId());
            insert.addValue(text);
            insert.addValue(assetId);
            batch.merge(insert);
        }
        AirportContext.context().getBroker().executeQuery(batch);
    }

    /** Puts the asset in the folders (paths of folders or folder ids) it does not lie in yet. */
    public void addFolders(List<TreePath> folders) {
        StatementBundle batch = new StatementBundle();
        for (TreePath folder : folders) {
            Object last = folder.getLastPathComponent();
            int nodeId = last instanceof NestedTreeNode ? ((NestedTreeNode) last).getId() : (Integer) last;
            StatementBundle insert = new StatementBundle("INSERT INTO AssetNode (dataId, nodeId) SELECT ?, ?"
                    + " WHERE NOT EXISTS (SELECT 1 FROM AssetNode WHERE dataId=? AND nodeId=?)");
            insert.addValue(assetId);
            insert.addValue(nodeId);
            insert.addValue(assetId);
            insert.addValue(nodeId);
            batch.merge(insert);
        }
        AirportContext.context().getBroker().executeQuery(batch);
    }

    /** Makes these the asset's folders among those the role sees (below its root folder). */
    public void setFolders(List<TreePath> folders, Role role) {
        StatementBundle delete = new StatementBundle("DELETE FROM AssetNode WHERE dataId=? AND nodeId IN (SELECT F.nodeId"
                + " FROM NodeTable F JOIN NodeTable R ON F.leftSet BETWEEN R.leftSet AND R.rigthSet WHERE R.nodeId=?)");
        delete.addValue(assetId);
        delete.addValue(AirportContext.context().getRoleManager().getFolderRoot(role.getId()));
        AirportContext.context().getBroker().executeQuery(delete);
        addFolders(folders);
    }

    /** The size of the stored original, as "12 KB"; "" without one. */
    public String getAssetFileSize() {
        String original = getRealPath("5");
        return original == null ? "" : FileUtil.getSizeAndUnit(new File(original).length());
    }

    /** The stored file of the format, or null. */
    public FileReference getFileReferenceByFormat(String format) {
        StatementBundle query = new StatementBundle("SELECT pathId, fileExtension FROM FileReference WHERE assetId=? AND format=?");
        query.addValue(assetId);
        query.addValue(format);
        RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query);
        if (!rows.hasNext()) {
            return null;
        }
        FileReference reference = new FileReference(assetId, format);
        reference.setPathId(((Number) rows.getElement("pathId")).intValue());
        reference.setFileExtension((String) rows.getElement("fileExtension"));
        return reference;
    }

    /** The file name with the extension of the asset's stored file of the format. */
    public String getCorrectName(String format) {
        FileReference reference = getFileReferenceByFormat(format);
        String name = getCorrectName();
        return reference == null ? name : name.replaceFirst("\\.[^.]*$", "") + reference.getFileExtension();
    }

    /** Where the file of the format lies, or null when the asset has none. */
    public String getRealPath(String format) {
        FileReference reference = getFileReferenceByFormat(format);
        if (reference == null) {
            return null;
        }
        String folder = AirportContext.context().getFileRepositoryManager().getFileRepository(reference.getPathId()).getAbsoluteUNC();
        return folder + File.separator + reference.getFileName();
    }

    /** The local file of the format (as getRealPath), or null. */
    public String getPath(String format) {
        return getRealPath(format);
    }

    /** Whether the file of the format is stored. */
    public boolean existsThumbnail(String format) {
        String path = getRealPath(format);
        return path != null && new File(path).isFile();
    }

    public boolean haveFileFormatDoneIt(String format) {
        return existsThumbnail(format);
    }

    /** Copies the file of the format to the stream. */
    public void write(OutputStream out, String format) throws IOException {
        String path = getRealPath(format);
        if (path == null) {
            throw new IOException("Asset " + assetId + " has no file of format " + format);
        }
        Files.copy(Paths.get(path), out);
    }

    /** The name the asset's file is known by. */
    public String getCorrectName() {
        return getCustomFieldValue(BusinessConstants.FILE_NAME);
    }

    /** The kind of file, its family's name (PICTURE, PDF, ...). */
    public String getFileTypeLabel() {
        return getFamily().getName();
    }

    /** Assets are the same when their ids are. */
    @Override
    public boolean equals(Object other) {
        return other instanceof Asset && ((Asset) other).assetId == assetId;
    }

    @Override
    public int hashCode() {
        return assetId;
    }

    /** The id paths of the folders the asset lies in, in folder id order. */
    public List<XMTreePath> getFolders() {
        StatementBundle query = new StatementBundle("SELECT nodeId FROM AssetNode WHERE dataId=? ORDER BY nodeId");
        query.addValue(assetId);
        List<XMTreePath> folders = new ArrayList<>();
        for (RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query); rows.hasNext(); rows.next()) {
            folders.add(XMDBTreeNode.getInstance(((Number) rows.getElement("nodeId")).intValue(), "").getPath());
        }
        return folders;
    }

    /** The id path of the asset's first folder, as "1.5.17"; "" when it lies in none. */
    public String getFoldersPath() {
        List<XMTreePath> folders = getFolders();
        return folders.isEmpty() ? "" : folders.get(0).toString();
    }

    /** The names on the path of the asset's first folder, each after a separator ("/Archive/Pictures"). */
    public String getFoldersPathExt() {
        List<XMTreePath> folders = getFolders();
        StringBuilder path = new StringBuilder();
        if (!folders.isEmpty()) {
            for (XMTreeNode folder : XMDBTreeNode.getPathNodes((Integer) folders.get(0).getLastPathComponent())) {
                path.append('/').append(folder.getName());
            }
        }
        return path.toString();
    }

    /** The INSERTs that recreate the asset: its row, its field collection and the references of its stored files. */
    public StatementBundle save() {
        StatementBundle query = new StatementBundle("SELECT a.entityType, a.familyId, c.collectionId FROM Asset a"
                + " LEFT JOIN AssetCFCollection c ON c.assetId=a.assetId WHERE a.assetId=?");
        query.addValue(assetId);
        RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query);
        StatementBundle insert = new StatementBundle("INSERT INTO Asset (assetId, entityType, familyId) VALUES (?, ?, ?)");
        insert.addValue(assetId);
        insert.addValue((String) rows.getElement("entityType"));
        insert.addValue(((Number) rows.getElement("familyId")).intValue());
        for (; rows.hasNext() && rows.getElement("collectionId") != null; rows.next()) {
            StatementBundle collection = new StatementBundle("INSERT INTO AssetCFCollection (assetId, collectionId) VALUES (?, ?)");
            collection.addValue(assetId);
            collection.addValue(((Number) rows.getElement("collectionId")).intValue());
            insert.merge(collection);
        }
        query = new StatementBundle("SELECT format, pathId, fileExtension FROM FileReference WHERE assetId=? ORDER BY format");
        query.addValue(assetId);
        for (rows = AirportContext.context().getBroker().executeRetrieveQuery(query); rows.hasNext(); rows.next()) {
            StatementBundle file = new StatementBundle("INSERT INTO FileReference (assetId, format, pathId, fileExtension) VALUES (?, ?, ?, ?)");
            file.addValue(assetId);
            file.addValue((String) rows.getElement("format"));
            file.addValue(((Number) rows.getElement("pathId")).intValue());
            file.addValue((String) rows.getElement("fileExtension"));
            insert.merge(file);
        }
        return insert;
    }
}
