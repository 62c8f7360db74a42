/*
 * Checks each asset in the active selection for mandatory custom fields left without a value
 * before a publish request goes on. For each asset it asks ServletFacade for the custom fields
 * listed for operation 3 and the user's role. It records the asset's name when any mandatory field
 * among them is null or empty. With no such asset it forwards to "success"; otherwise it passes
 * the names and an onLoad script to the "allAssetsNotIndexed" view.
 */
package se.c2.airport.bong.actions;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import se.c2.business.customfieldvalue.CustomFieldValue;
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.user.Session;
import se.c2.business.entity.user.role.Role;
import se.c2.business.results.AssetSet;
import se.c2.business.selection.Selection;
import se.c2.business.util.ServletFacade;
import se.c2.business.util.StringUtilities;
import se.c2.web.actions.EngineAction;

public class RequestPublishPreCheckAction extends EngineAction
{
    @Override
    public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException
    {
        Session session = engine.getSession();
        Selection selection = session.getActiveSelection();
        AssetSet assets = selection.getAssets();
        ServletFacade servletFacade = new ServletFacade(session);
        Role role = session.getUser().getRole();

        // A set of names, so an asset missing several mandatory fields, or two assets sharing a
        // name, appear only once.
        HashSet<String> notIndexedAssets = new HashSet<>();

        List<CustomFieldValue> customFieldValues;
        for (Enumeration asestEnum = assets.assets(); asestEnum.hasMoreElements();)
        {
            Asset asset = (Asset)asestEnum.nextElement();
            customFieldValues = servletFacade.getOrderedAssetCFByOperationList(asset.getAssetId(), 3, role);
            for(CustomFieldValue customFieldValue : customFieldValues)
            {
                if(!customFieldValue.getCustomField().isMandatory())
                    continue;
                
                String value = asset.getCustomFieldValue(customFieldValue.getCustomFieldId());
                if(StringUtilities.isNullOrEmpty(value))
                    notIndexedAssets.add(asset.getCorrectName());
            }
        }

        if(notIndexedAssets.isEmpty())
            return mapping.findForward("success");

        // The result page runs this script on load to reload the left frame from selection.do.
        String onLoad = "top.frames['leftFrame'].document.location.replace('selection.do');";
        req.setAttribute("onLoad", onLoad);
        req.setAttribute("assets", notIndexedAssets);
        return mapping.findForward("allAssetsNotIndexed");
    }
}
