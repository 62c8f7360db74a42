/*
 * Prepares the information view of one asset for operation 2. After reading the id and loading the
 * asset, it runs the base helpers and its own, each writing request attributes: access, download
 * counts, owner contact, file format, folders and download representations. It then derives the
 * MIME type and family from the FILE_NAME value and sets fixed player sizes. It also stores the
 * asset in the session as "preAsset", so that value outlives the request.
 */
package se.c2.web.infoComponents.actions;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.airport.bong.entity.DownloadManager;
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.user.User;
import se.c2.business.restrictions.ProcessRestrictionsManager;
import se.c2.business.util.AssetDownloadInformation;
import se.c2.business.util.BusinessConstants;
import se.c2.util.file.MimeTypeMapper;

public class AssetToggleBarInfo extends AssetToggleBar {
    private static final Logger logger = LoggerFactory.getLogger(AssetToggleBarInfo.class.getName());
    public static final String PHOTOGRAPHER = "PHOTOGRAPHER";

    @Override
    public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException {

        logger.debug("AssetToggleBarSlimmed.process() :: Initializing");
        
        int assetId;

        try {
            assetId = getAssetIdFromRequest(req);
        }
        catch(NumberFormatException nfe) {
            logger.error("Could not read assetId from request parameter or session.", nfe);
            return mapping.findForward("fatalError");
        }

        final Asset asset = AirportContext.context().getAssetManager().getAsset(assetId);
        
        setCustomFieldValues(req, assetId, 2);
        setOperation(req, 2);

        setHasAccessToAsset(req, assetId);
        setDownloadInformation(req, assetId);
        setOwnerEmailAndName(req, asset);
        setCanIndex(req, asset);
        setRestrictionState(req, asset);
        setFileFormatDone(req, asset);
        setFolders(req, asset);
        setAssetDownloadRepresentations(req, assetId);
        
        final String fileTitle = asset.getUnformattedFileTitle();
        
        final String fileFormat;
        final String family;
        final String fileType;
        
        final String fileName = asset.getCustomFieldValue(BusinessConstants.FILE_NAME);
        fileFormat = MimeTypeMapper.toMimeType(fileName);
        family = MimeTypeMapper.toFamily(fileName);
        fileType = asset.getFileTypeLabel();
        
        req.setAttribute("preAsset", asset);
        req.getSession().setAttribute("preAsset", asset);
        req.setAttribute("currentUser", engine.getSession().getUser());
        req.setAttribute("fileTitle", fileTitle);
        req.setAttribute("fileFormat", fileFormat);
        req.setAttribute("fileType", fileType);
        // Fixed preview sizes for the page, with the audio player given the same width as the
        // video one.
        req.setAttribute("width", 374);
        req.setAttribute("height", 210);
        req.setAttribute("audioWidth", 374);
        req.setAttribute("family", family);
        
        // Any role name starting with PHOTOGRAPHER, including PHOTOGRAPHER itself, turns keyword
        // search off; every other role turns it on.
        if (engine.getRole().startsWith(PHOTOGRAPHER)) {
            req.setAttribute("allowKeywordSearch", false);
        }
        else {
            req.setAttribute("allowKeywordSearch", true);
        }   
        
        return mapping.findForward("success");
    }
    
    private void setHasAccessToAsset(HttpServletRequest req, int assetId) {
        final ProcessRestrictionsManager ppm = AirportContext.context().getProcessRestrictionsManager();
        req.setAttribute("hasRightToAsset", ppm.hasAccess(assetId, engine.getUserName()));
    }
    
    /**
     * Administrators see the owner's own email and name; others see those of the owner's parent
     * user when one exists. If the owner cannot be found, or a non-administrator views an owner
     * with no parent, both attributes are set to empty strings so the page always finds them.
     */
    private void setOwnerEmailAndName(HttpServletRequest req, Asset asset) {
        final String owner = asset.getCustomFieldValue(BusinessConstants.INSERTION_BY);
        // Uses the field value rather than the code, which may carry a display name around the
        // username in parentheses.
        String ownerUsername = extractUsernameFromOwner(owner);

        final User ownerUser = AirportContext.context().getUserManager().getUser(ownerUsername);
        
        if (ownerUser != null && isAdministrator()) {
            req.setAttribute("ownerEmail", ownerUser.getEmail());
            req.setAttribute("ownerName", ownerUser.getName());
        }
        else if (ownerUser != null && ownerUser.getParentUser() != null) {
            req.setAttribute("ownerEmail", ownerUser.getParentUser().getEmail());
            req.setAttribute("ownerName", ownerUser.getParentUser().getName());
        }
        else {
            req.setAttribute("ownerEmail", "");
            req.setAttribute("ownerName", "");
        }

    }
    
    private void setDownloadInformation(HttpServletRequest req, int assetId) {
        //DOWNLOADS TOOLTIP
        final AssetDownloadInformation assetDownloadInformation = new AssetDownloadInformation();
        final int downloads = assetDownloadInformation.downloads(assetId);
        final String downloadedby = assetDownloadInformation.lastDownloadedBy(assetId);
        req.setAttribute("downloads", downloads);
        req.setAttribute("downloadedby", downloadedby);
    }
    
    private void setFileFormatDone(HttpServletRequest req, Asset asset) {
        // The formats are checked in this order and each match overwrites the attribute, so the
        // last match wins; if "31" and "9" both match, "9" is stored. If none match, the attribute
        // is not set at all.
        final String[] formats = {"31", "30", "9"};
        for (String format : formats) {
            if (asset.haveFileFormatDoneIt(format)) {
                req.setAttribute("fileFormatDone", format);
            }
        }        
    }
    
    /**
     * Builds a map from each representation available for the client and role to a one-entry map
     * of its dimensions string to its file length. A representation whose lookup throws is left
     * out while the rest still go in, so the map can hold fewer entries than the list.
     */
    private void setAssetDownloadRepresentations(HttpServletRequest req, int assetId) {
//      FILE REPRESENTATION
        final Map<Integer, Map<String, Long>> assetDownloadRepresenations = new HashMap<Integer, Map<String, Long>>();
        final List<Integer> availableRepresentations = AirportContext.context().getAssetManager().getAvailableRepresentations(assetId, engine.getClient(), engine.getRole());
        final DownloadManager dm = new DownloadManager();
        for (Integer representation : availableRepresentations) {
            try {
                final String dimensions = dm.getDimensions(assetId, representation);
                // The file length lookup takes the representation as a string, while the
                // dimensions lookup above takes the number.
                final long length = dm.getFileLength(assetId, "" + representation);
                assetDownloadRepresenations.put(representation, ImmutableMap.of(dimensions, length));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        req.setAttribute("downloadRepresentations", assetDownloadRepresenations);
    }
    
    /**
     * Extract the username from an owner string of the form "Name (username)".
     * 
     * @param owner the owner string
     * @return the username, or the owner string itself if it has no parentheses
     */
    private String extractUsernameFromOwner(final String owner) {
        // The substring is taken only for a non-empty owner holding both "(" and ")"; "Some Name
        // (user1)" gives "user1". A null owner or one missing either parenthesis is returned
        // unchanged.
        if (!(Strings.isNullOrEmpty(owner) || !owner.contains("(") || !owner.contains(")"))) {
            return owner.substring(owner.indexOf("(") + 1, owner.indexOf(")"));
        }

        return owner;
    }  
}
