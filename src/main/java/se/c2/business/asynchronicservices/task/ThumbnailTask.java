package se.c2.business.asynchronicservices.task;

import java.io.File;
import java.io.Serializable;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.imaging.leadtools.LeadToolsThumbnailGenThread;
import se.c2.util.resources.RM;

/**
 * A queued task: makes the thumbnail (format 9) of an inserted asset from its stored original.
 */
public class ThumbnailTask implements Serializable, Runnable {

    private static final long serialVersionUID = 1L;
    private static final Logger logger = LoggerFactory.getLogger(ThumbnailTask.class);

    private final String storageName;
    private String applicationPath;
    private Locale locale;
    private String insertedBy;
    private int assetId;
    private String applicationName;

    /** The original's stored file name, e.g. "5_42.jpg". */
    public ThumbnailTask(String storageName) {
        this.storageName = storageName;
    }

    public void setApplicationPath(String applicationPath) {
        this.applicationPath = applicationPath;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public void setInsertedBy(String insertedBy) {
        this.insertedBy = insertedBy;
    }

    public void setAssetId(int assetId) {
        this.assetId = assetId;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    @Override
    public void run() {
        RM.register(applicationName, locale == null ? null : locale.getLanguage());
        RM.setApplicationPath(applicationName, applicationPath);
        File original = new File(AirportContext.context().getFileRepositoryManager().getFileRepository(5).getAbsoluteUNC(), storageName);
        try {
            new LeadToolsThumbnailGenThread(String.valueOf(assetId), applicationName)
                    .generateFormat(original.getPath(), String.valueOf(assetId), 9, "thumbnail");
        } catch (Exception e) {
            logger.error("No thumbnail for asset " + assetId + " inserted by " + insertedBy, e);
        }
    }
}
