/*
 * Shared base for the asset side-panel actions: it reads the asset id and fills the request
 * attributes that the pages read. A subclass calls getAssetIdFromRequest first, loads the asset,
 * then picks from the set helpers, each of which writes one or more attributes and uses no other
 * helper's result. The helpers read the current user, role and rights through the inherited engine
 * field. setCustomFieldValues and setOperation take an operation id that each subclass passes as a
 * fixed number.
 */
package se.c2.web.infoComponents.actions;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

import se.c2.AirportContext;
import se.c2.business.customfieldvalue.CustomFieldValue;
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.user.UserManager;
import se.c2.business.entity.user.role.Role;
import se.c2.business.util.BusinessConstants;
import se.c2.business.util.ServletFacade;
import se.c2.web.actions.EngineAction;
import se.c2.web.preview.actions.Preview;
import se.c2.web.util.DateFormat;
import se.c2.web.util.DateUtils;

public abstract class AssetToggleBar extends EngineAction {

    private static final String PARAM_ASSET_ID = "assetId";
    
    /**
     * Loads the ordered custom fields and the hard facts for this asset, operation and role, and
     * stores both lists under "customFields" and "hardFacts". For each hard fact of type "Date"
     * with a non-null list value, it also stores the date, read as year-month-day and reformatted
     * for the user's language, under "cfDate_" plus the field id; other hard facts get no extra
     * attribute.
     */
    protected void setCustomFieldValues(final HttpServletRequest request, final int assetId, final int operationId) {
        final Role role = engine.getSession().getUser().getRole();
        final ServletFacade servletFacade = new ServletFacade(engine.getSession());
        final List<CustomFieldValue> customFields = servletFacade.getOrderedAssetCFByOperationList(assetId, operationId, role);
        final List<CustomFieldValue> hardFacts = servletFacade.getAssetHFByOperationList(assetId, operationId, role);

        for (final CustomFieldValue cfValue : hardFacts) {
            // Date values are parsed as year-month-day and formatted for the user's language
            if ("Date".equals(cfValue.getCustomField().getType())) {
                if (cfValue.getCustomFieldValueForList() != null) {
                    final String dateString = cfValue.getCustomFieldValueForList();
                    final String customFieldDate = DateUtils.parseDate(DateUtils.parseDateToDateParts(dateString, DateFormat.YMD), DateFormat.MMMMddyy, engine.getLanguage());
                    request.setAttribute("cfDate_" + cfValue.getCustomFieldId(), customFieldDate);
                }
            }
        }
        request.setAttribute("customFields", customFields);
        request.setAttribute("hardFacts", hardFacts);
    }
    
    protected void setCanIndex(final HttpServletRequest req, final Asset asset) {
        final UserManager um = AirportContext.context().getUserManager();
        // True when the asset's INSERTION_BY code is in the current user's parent-and-children
        // collection; it is computed before the rights check, so it runs even for users without
        // the edit right.
        final boolean isSameFamily = um.getUser(engine.getUserName()).getParentChildren().contains(asset.getCustomFieldCode(BusinessConstants.INSERTION_BY));

        // Can we index?
        boolean canIndex = engine.hasRightTo("ENGINE.ASSET.EDIT");
        // Indexing needs the asset edit right; administrators keep it for any asset, while others
        // keep it only when the INSERTION_BY code equals their login or belongs to their family.
        if (canIndex) {
            if (!isAdministrator()) {
                // Was the asset inserted by the logged in user or a user of the same family?
                if (!(asset.getCustomFieldCode(BusinessConstants.INSERTION_BY).equals(engine.getSession().getLogin())) && !isSameFamily) {
                    canIndex = false;
                }
            }
        }

        req.setAttribute("canIndex", canIndex);
    }
    
    protected boolean isAdministrator() {
        // Any one of the super-admin, admin or BA-admin rights is enough to count as
        // administrator.
        return (engine.hasRightTo("ENGINE.ROLEDETAILS.SUPERADMIN") || (engine.hasRightTo("ENGINE.ROLEDETAILS.ADMIN") || engine.hasRightTo("ENGINE.ROLEDETAILS.BAADMIN")));
    }  
    
    protected void setOperation(final HttpServletRequest request, final int operationId) {
        // The same operation id is stored under both "operationId" and "action".
        request.setAttribute("operationId", operationId);
        request.setAttribute("action", operationId);
    }
    
    /**
     * Sets folders.
     * @param req servlet request object
     * @param asset
     */
    protected void setFolders(final HttpServletRequest req, final Asset asset) {
        final Map<String, String> folders = Preview.buildFolders(asset);
        req.setAttribute("folders", folders);
        // The mode attribute is always "show" here, set together with the folders.
        req.setAttribute("mode", "show");
    }
    
    /**
     * Sets the restriction state, "0" when the asset has none.
     * 
     * @param req servlet request object
     * @param asset
     */
    protected void setRestrictionState(final HttpServletRequest req, final Asset asset) {
        // StringUtils.isNotEmpty treats null and "" alike, so an asset with either gets "0";
        // otherwise the stored value is passed through.
        final String restrictionState = (StringUtils.isNotEmpty(asset.getCustomFieldValue(BusinessConstants.RESTRICTION_STATE)) ? asset
                .getCustomFieldValue(BusinessConstants.RESTRICTION_STATE) : "0");
        req.setAttribute("restrictionState", restrictionState);
    }
    
    /**
     * Prefers the "assetId" request parameter and falls back to the session attribute of the same
     * name only when the parameter is absent; a parameter "42" gives 42 even if the session holds
     * another id. A non-numeric value, or neither being present (Integer.parseInt(null)), throws
     * NumberFormatException, which each process method below turns into the "fatalError" forward.
     */
    protected int getAssetIdFromRequest(final HttpServletRequest req) throws NumberFormatException {
            final String assetIdStr = 
                (req.getParameter(PARAM_ASSET_ID) != null) ? 
                    req.getParameter(PARAM_ASSET_ID) : 
                    (String) req.getSession().getAttribute(PARAM_ASSET_ID);
            return Integer.parseInt(assetIdStr);
    }
}
