package se.c2.monitoring;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;

import se.c2.AirportContext;
import se.c2.business.entity.asset.filereference.FileReference;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;
import se.c2.util.resources.RM;

/**
 * How the storage is used: the stored files of the assets in each top-level folder of the archive.
 */
public class StorageStatistics {

    /** The top-level folders that hold files, with the size of their files (and their sub-folders') in KB. */
    public Map<String, Double> getTopLevelFolders() {
        StatementBundle query = new StatementBundle("SELECT t.name, f.assetId, f.format, f.pathId, f.fileExtension"
                + " FROM NodeTable t JOIN NodeTable n ON n.leftSet >= t.leftSet AND n.rigthSet <= t.rigthSet"
                + " JOIN AssetNode a ON a.nodeId = n.nodeId JOIN FileReference f ON f.assetId = a.dataId"
                + " WHERE t.fatherId = ? ORDER BY t.name");
        query.addValue(1);
        RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query);
        Map<String, Double> folders = new LinkedHashMap<>();
        for (; rows.hasNext(); rows.next()) {
            String folder = AirportContext.context().getFileRepositoryManager()
                    .getFileRepository(((Number) rows.getElement("pathId")).intValue()).getAbsoluteUNC();
            FileReference reference = new FileReference(((Number) rows.getElement("assetId")).intValue(),
                    String.valueOf(rows.getElement("format")));
            reference.setFileExtension(String.valueOf(rows.getElement("fileExtension")));
            File file = new File(folder, reference.getFileName());
            folders.merge(String.valueOf(rows.getElement("name")), file.length() / 1024.0, Double::sum);
        }
        return folders;
    }

    /** The storage the client may use (Settings client.maxStorageSize, in KB), e.g. "10 GB". */
    public static String getFormattedMaxStorageSize() {
        return FileUtils.byteCountToDisplaySize(Long.parseLong(RM.getString("Settings", "client.maxStorageSize")) * 1024L);
    }
}
