/*
 * Builds the request attributes for an asset preview and chooses the view. process parses the
 * assetId parameter, loads the asset through the asset manager, and has setAssetData store the
 * file title, MIME type and family. It then adds fixed player sizes and a temporary-storage flag
 * read from the "Imaging" resources. Assets in the MOVIE and SOUND families go to "video"; all
 * others go to "success".
 */
package se.c2.web.imaging.actions;

import com.google.common.base.Strings;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.entity.asset.Asset;
import se.c2.util.file.MimeTypeMapper;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;

/**
 * Prepares the request attributes for the asset preview page.
 */
public class PreviewEngine extends EngineAction {

    private static final Logger logger = LoggerFactory.getLogger(PreviewEngine.class);

    @Override
    public ActionForward process(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request,
        final HttpServletResponse response) throws ServletException, IOException {

        // Retrieve asset from database
        final String assetIdStr = Strings.nullToEmpty(request.getParameter("assetId"));       
        int assetId = 0;
        try {
        	// A missing parameter becomes "" through nullToEmpty, so parseInt fails and the
        	// request goes to "fatalError", just as for non-numeric input such as "12a".
        	assetId = Integer.parseInt(assetIdStr);	
        }
        catch(NumberFormatException e) {
        	logger.error("Could not parse assetId (" + assetIdStr + ") provided as request parameter for PreviewEngine.");
        	return mapping.findForward("fatalError");
        }            
                
        Asset asset = AirportContext.context().getAssetManager().getAsset(assetId);                               

        // Set asset id as attribute for jsp use
        request.setAttribute("assetId", assetId);
        
        // Set asset data
        String family = setAssetData(asset, request);
               
        // These are fixed values handed to the page unchanged; nothing here derives them from the
        // asset.
        int width = 850;
        int height = 480;
        int audioWidth = 374;        
        request.setAttribute("width", width);
		request.setAttribute("height", height);
        request.setAttribute("audioWidth", audioWidth);
        
        // Determine if the asset is only temporarily stored
        request.setAttribute("temporaryImage", RM.getString("Imaging", "Temporary." + assetId).equalsIgnoreCase("true"));
        
        // The family comes only from the file title, so an asset whose name maps to neither MOVIE
        // nor SOUND goes to "success".
        if (family.equals("MOVIE") || family.equals("SOUND")) {
            return mapping.findForward("video");
        } else {
            return mapping.findForward("success");
        }        
    }
    
    /**
     * Derives both the MIME type and the family from the unformatted file title and stores them
     * with the title as request attributes. It returns the family so process can pick the forward;
     * the asset must not be null.
     */
    protected String setAssetData(final Asset asset, final HttpServletRequest request)
        throws NumberFormatException {
        final String fileName = asset.getUnformattedFileTitle();
        final String fileFormat = MimeTypeMapper.toMimeType(fileName);
        final String family = MimeTypeMapper.toFamily(fileName);
        request.setAttribute("family", family);
        request.setAttribute("fileFormat", fileFormat);
        request.setAttribute("fileName", fileName);

        return family;
    }

}
