/*
 * Removes one asset, picked by the form's photo id, from the asset set kept in the HTTP session
 * under "assets". It then reloads that set's custom field values for the "Download" list and
 * stores the set back, forwarding to "success" in every case.
 */
package se.c2.web.directdownload.actions;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.business.entity.user.Session;
import se.c2.business.results.AssetSet;
import se.c2.web.actions.EngineAction;
import se.c2.web.directdownload.forms.DirectDownloadForm;
import se.c2.web.directdownload.util.DirectDownloadListUtils;

public class DeleteFromSelection extends EngineAction {

    private static final Logger logger = LoggerFactory.getLogger(DeleteFromSelection.class.getName());

    public DeleteFromSelection() {}

    @Override
    public ActionForward process(
        ActionMapping mapping,
        ActionForm form,
        HttpServletRequest request,
        HttpServletResponse response
        ) throws IOException, ServletException {

        HttpSession httpSession = request.getSession();
        Session.getSession();
        DirectDownloadForm DDform = (DirectDownloadForm)form;

        // The photo id must be numeric, since Integer.parseInt throws NumberFormatException for
        // anything else, null included.
        int assetId = Integer.parseInt(DDform.getPhotoId());
        AssetSet assets = (AssetSet) httpSession.getAttribute("assets");
        // With no set in the session there is nothing to remove from, so the request still
        // succeeds.
        if (assets == null) {
            return mapping.findForward("success");
        }
        // newSet refers to the same object as assets, so remove changes the set held in the
        // session directly.
        AssetSet newSet = assets;
        newSet.remove(assetId);

        httpSession.removeAttribute("assets");

        DirectDownloadListUtils ddUtils = new DirectDownloadListUtils("Download");
        List<Integer> cfIds = ddUtils.getCustomFieldIds();
        logger.debug("Loading custom fields: " + cfIds.toString());
        // Custom field values are reloaded after the removal for the ids of the "Download" list.
        newSet.loadCustomFieldValues(cfIds);

        httpSession.setAttribute("assets", newSet);

        return mapping.findForward("success");
    }
}
