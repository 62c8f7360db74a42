/*
 * Struts action that prepares the archive chooser page. It filters the assets in the active
 * selection down to those whose file name has an archive extension. It also sets the header and
 * page attributes. With no such asset it forwards to "error" with a message; otherwise it forwards
 * to "success" with the list under "chooseArchives".
 */
package se.c2.airport.bong.actions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.business.entity.asset.Asset;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;

/**
 * Proceesses the request for packed archives and prepare an interim page to
 * continue.
 *
 */
public class UnpackArchives extends EngineAction {

    /**
     * The whole extension must match, case-sensitively. It matches "gz", "7z", "zip", "tar" and
     * "ar". "ZIP" or "tgz" do not match.
     */
    private static final String EXTENSIONS_REGEX = "^([g7]z|zip|t?ar)$";

    public UnpackArchives() {
    }

    public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        // Only the selection's assets are examined, and the result decides between the error and
        // the chooser page.
        Collection<Asset> assets = engine.getActiveSelection().getAssets().getAssets();
        List<Archive> archives = makeArchives(assets);
        String archiveHeader = RM.getString("GUI_Unpack", "header");

        request.setAttribute("unpackArchiveHeader", archiveHeader);
        request.setAttribute("operation", "fileTools");
        request.setAttribute("pageName", "fileTools");

        if (archives.isEmpty()) {
            String errorMsg = RM.getString("GUI_Unpack", "error");
            request.setAttribute("errorMsg", errorMsg);
            return mapping.findForward("error");
        }

        String archiveIntro = RM.getString("GUI_Unpack", "intro");
        String submitButtonText = RM.getString("GUI_Buttons", "continueBtn");

        request.setAttribute("chooseArchives", archives);
        request.setAttribute("archiveIntro", archiveIntro);
        request.setAttribute("submitButton", submitButtonText);

        return mapping.findForward("success");
    }

    /**
     * Iterate over all the selected assets and add those whose file extension
     * matches one we can unpack to the list of archives to process.
     */
    private List<Archive> makeArchives(Collection<Asset> assets) {
        List<Archive> archives = new ArrayList<Archive>();
        for (Asset asset : assets) {
            // The value of custom field 98 is read as the asset's file name.
            String filename = asset.getCustomFieldValue(98);
            // Takes the text after the last dot: "backup.tar.gz" gives "gz". A name with no dot
            // yields the whole name, because lastIndexOf returns -1 and the substring starts at 0.
            String extension = filename.substring(filename.lastIndexOf('.') + 1, filename.length());
            if (extension.matches(EXTENSIONS_REGEX)) {
                Archive archive = new Archive();
                archive.id = asset.getAssetId();
                archive.name = filename;
                archives.add(archive);
            }
        }
        return archives;
    }

    /**
     * Holds only the asset id and file name for the chooser page, which reads them. It is separate
     * from se.c2.business.archive.Archive.
     */
    public static class Archive {

        /**
         * Package-private so makeArchives can set the fields directly. The page reads them through
         * the getters.
         */
        String name;
        int id;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

    }
}
