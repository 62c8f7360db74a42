/*
 * Prepares the indexing view of one asset: it reads the asset id, loads the asset, and fills
 * request attributes for operation 3 through the base helpers plus an owner flag before forwarding
 * to "success". A bad or missing id forwards to "fatalError" before any attribute is set.
 */
package se.c2.web.infoComponents.actions;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.AirportContext;
import se.c2.business.entity.asset.Asset;
import se.c2.business.util.BusinessConstants;

public class AssetToggleBarIndex extends AssetToggleBar {

    @Override
    public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse res) {

        int assetId;

        try {
            assetId = getAssetIdFromRequest(req);
        }
        catch(NumberFormatException e) {
            e.printStackTrace();
            return mapping.findForward("fatalError");
        }

        
        Asset asset = AirportContext.context().getAssetManager().getAsset(assetId);
        
        final String fileTitle = asset.getUnformattedFileTitle();

        // Operation 3 drives both the custom field lists and the "operationId" and "action"
        // attributes.
        setCustomFieldValues(req, assetId, 3);
        setOperation(req, 3);
        setCanIndex(req, asset);
        setRestrictionState(req, asset);
        setFolders(req, asset);
        setIsOwner(asset, req);
        
        req.setAttribute("fileTitle", fileTitle);
        
        return mapping.findForward("success");
    }  
    
    /**
     * isOwner is true only when the current user name exactly equals the asset's INSERTION_BY
     * code; unlike setCanIndex, family members and administrators are not counted.
     */
    private void setIsOwner(Asset asset, HttpServletRequest req) {
        final String owner = asset.getCustomFieldCode(BusinessConstants.INSERTION_BY);
        final boolean isOwner = engine.getUserName().equals(owner);
        req.setAttribute("isOwner", isOwner);
    }
}
