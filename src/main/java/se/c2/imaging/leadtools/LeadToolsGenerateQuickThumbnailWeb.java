package se.c2.imaging.leadtools;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.util.resources.RM;

/**
 * Stand-in for the renderer built on a commercial imaging SDK: makes the quick thumbnails shown until
 * an inserted file's own thumbnail is ready. Each file (named after its asset id) becomes
 * &lt;FormOperations/repository&gt;quick/&lt;asset id&gt;.jpg, the size of format 9, and is then deleted.
 */
public class LeadToolsGenerateQuickThumbnailWeb extends Thread {

    private static final Logger logger = LoggerFactory.getLogger(LeadToolsGenerateQuickThumbnailWeb.class);

    private final List<File> files;
    private final String client;

    public LeadToolsGenerateQuickThumbnailWeb(List<File> files, String client) {
        this.files = files;
        this.client = client;
    }

    @Override
    public void run() {
        RM.register(client);
        File folder = new File(RM.getString("FormOperations", "repository") + "quick");
        folder.mkdirs();
        int size = Integer.parseInt(RM.getString("FormOperations", "format9.size", "200"));
        for (File file : files) {
            try {
                LeadToolsThumbnailGenThread.writeJpeg(file, new File(folder, FilenameUtils.getBaseName(file.getName()) + ".jpg"),
                        size, "quick thumbnail " + file);
                file.delete();
            } catch (Exception e) {
                logger.error("No quick thumbnail of " + file, e);
            }
        }
    }
}
