/*
 * Prepares the restrictions view of one asset: after reading the id and loading the asset, it sets
 * the operation 2 custom fields, the indexing flag, the restriction state and the file title, then
 * forwards to "success". Unlike the info view it does not call setOperation, so "operationId" and
 * "action" are not set. A bad or missing id forwards to "fatalError".
 */
package se.c2.web.infoComponents.actions;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.AirportContext;
import se.c2.business.entity.asset.Asset;

public class AssetToggleBarRestrictions extends AssetToggleBar {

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

        final Asset asset = AirportContext.context().getAssetManager().getAsset(assetId);
        
        final String fileTitle = asset.getUnformattedFileTitle();

        setCustomFieldValues(req, assetId, 2);
        setCanIndex(req, asset);
        setRestrictionState(req, asset);
        
        req.setAttribute("fileTitle", fileTitle);
        
        return mapping.findForward("success");
    }
}
