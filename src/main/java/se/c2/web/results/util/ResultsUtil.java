/*
 * Computes display data for each asset of a result set and stores it in the HTTP session under
 * fixed attribute names. One map holds description rows by asset id. The other marks each asset as
 * downloadable or not, based on its restriction field, the user's role and the process restriction
 * manager.
 */
package se.c2.web.results.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import se.c2.AirportContext;
import se.c2.business.entity.asset.Asset;
import se.c2.business.results.AssetSet;
import se.c2.business.util.BusinessConstants;
import se.c2.engine.Engine;
import se.c2.web.results.actions.util.AssetInformation;

public class ResultsUtil {
    /**
     * Replaces the "assetInformationMap" session attribute on each call; if two assets share an
     * id, the later one's rows win.
     */
    public void setAssetInformation(AssetSet assets, HttpServletRequest request) {
        AssetInformation ai = new AssetInformation();

        Map<Integer, List<String>> assetInformationMap = new HashMap<>();
        Collection<Asset> assetList = assets.getAssets();
        for (Asset asset : assetList) {
            List<String> assetInformation = ai.showAssetInformation(asset);
            assetInformationMap.put(asset.getAssetId(), assetInformation);
        }

        request.getSession().setAttribute("assetInformationMap", assetInformationMap);
    }

    public void setAvailableForDownload(AssetSet assets, HttpServletRequest request) {
        Engine engine = (Engine) request.getSession().getAttribute("engine");
        Collection<Asset> assetList = assets.getAssets();
        Map<Integer, Boolean> availableDownloadMap = new HashMap<Integer, Boolean>();
        for (Asset asset : assetList) {
            // Only restricted assets are checked, and the SUPERADMIN role skips the check; every
            // other asset is marked TRUE.
            if (assetRestricted(asset) && !engine.getRole().equals("SUPERADMIN")) {
                if (!AirportContext.context().getProcessRestrictionsManager().hasAccess(asset.getAssetId(),
                        engine.getUserName())) {
                    availableDownloadMap.put(asset.getAssetId(), Boolean.FALSE);
                    continue;
                }
            }
            availableDownloadMap.put(asset.getAssetId(), Boolean.TRUE);
        }

        request.getSession().setAttribute("availableDownloadMap", availableDownloadMap);
    }

    /**
     * An asset counts as restricted only when the field is exactly "1"; null or any other value
     * counts as unrestricted.
     */
    private boolean assetRestricted(Asset asset) {
        String restrictionState = asset.getCustomFieldValue(BusinessConstants.RESTRICTION_STATE);
        return (restrictionState != null && restrictionState.equals("1"));
    }
}
