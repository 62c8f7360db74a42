/*
 * Prepares the asset set for a direct download page, choosing the source from the ActionName
 * request parameter, like DirectDownload. Here the selection case works page by page and leaves
 * navigation and context data in the HTTP session. Each helper returns a set or null. Null sets
 * errorMsg to "error1" and leaves "assets" in the session untouched. A found set is filtered by
 * the user's download rights, gets the "Download" list custom fields and is stored under "assets".
 * A FatalPublicationException from the publication path forwards to "error".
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

import se.c2.AirportContext;
import se.c2.business.entity.user.Session;
import se.c2.business.publication.PublicationFacade;
import se.c2.business.results.AssetSet;
import se.c2.business.selection.Selection;
import se.c2.business.util.BusinessConstants;
import se.c2.business.util.ServletFacade;
import se.c2.exceptions.publication.FatalPublicationException;
import se.c2.web.actions.EngineAction;
import se.c2.web.directdownload.util.DirectDownloadListUtils;
import se.c2.web.results.actions.util.AssetInformation;
import se.c2.web.results.util.NavigationData;
import se.c2.web.results.util.NavigationMode;

public class DirectDownloadMain extends EngineAction {

    private static final Logger logger = LoggerFactory.getLogger(DirectDownloadMain.class.getName());

    @Override
    public ActionForward process(
        ActionMapping mapping,
        ActionForm form,
        HttpServletRequest request,
        HttpServletResponse response
    )
        throws IOException, ServletException 
    {

        // errorMsg is always put on the request, left empty when a set was found.
        String errorMsg = "";
        AssetSet assets = null;
        HttpSession httpSession = request.getSession();
        try {
            Session session = Session.getSession();
            String actionName =  request.getParameter("ActionName");
            ServletFacade servletFacade = new ServletFacade(session);
            if(actionName.equals("downloadSelection")) 
            {
                // assets is still null here, so the helper returns null for an empty selection.
                assets = downloadSelection(session, httpSession, assets);
            } 
            else if (actionName.equals("downloadPublication")) 
            {
                assets = downloadPublication(session);
            } 
            else 
            {
                assets = downloadSingleAsset(request, assets, servletFacade);
            }
            if (assets == null) 
            {
                errorMsg = "error1";
            }

            request.setAttribute("errorMsg", errorMsg);

            if (assets != null) 
            {
                assets = AirportContext.context().getProcessRestrictionsManager().filterDownloadableAssets(assets, engine.getUserName());

                DirectDownloadListUtils ddUtils = new DirectDownloadListUtils("Download");
                List<Integer> cfIds = ddUtils.getCustomFieldIds();
                logger.debug("Loading custom fields: " + cfIds.toString());
                assets.loadCustomFieldValues(cfIds);

                httpSession.setAttribute("assets", assets);
            }
        } catch (FatalPublicationException fpe) {
            return mapping.findForward("error");
        }

        return mapping.findForward("success");
    }

    /**
     * For a non-empty active selection this returns only the assets on the current page and
     * records the selection in session attributes prefixed "DD". For an empty one it returns the
     * assets argument unchanged.
     */
    private AssetSet downloadSelection(Session session, HttpSession httpSession, AssetSet assets) {
        // if the user came from the selection and clicked on download here
        int dSize = BusinessConstants.DEFAULT_ASSETS_PER_PAGE;

        Selection selection = session.getActiveSelection();

        if (selection.getSize() > 0) {
            httpSession.setAttribute("DDactiveSelIndex", ""+session.getActiveSelectionIndex());

            int total = selection.getSize();

            //	@TODO: Needs to be changed when exclusions are included.
            NavigationData navigation = (NavigationData) httpSession.getAttribute("DirectDownload"+selection.getSelectionId()+"Navigation");
            // Navigation is kept per selection under "DirectDownload<selectionId>Navigation", so
            // the page position carries over between requests; a new one starts with the default
            // page size in grid mode.
            if (navigation == null) {
                navigation = new NavigationData(dSize, total);
                navigation.setDisplayMode(NavigationMode.GRID_MODE);
            }

            // The total is set on every call, so a stored navigation follows the selection's
            // current size.
            navigation.setTotalItems(total);
            httpSession.setAttribute("DirectDownload"+selection.getSelectionId()+"Navigation", navigation);

            // total is always positive here, because the outer check requires a size above zero.
            if (total != 0) {
                assets = selection.getAssets(navigation.getFirstAssetInPage(),
                        navigation.getLastAssetInPage());

                AssetInformation ai = new AssetInformation();
                httpSession.setAttribute("DDaseetInfo", ai);
                List<Integer> ids = ai.getAllCustomFieldsIds();
                logger.debug("Loading custom fields: " + ids.toString());
                // These are the custom fields from AssetInformation; process later also loads the
                // "Download" list fields on the filtered set.
                assets.loadCustomFieldValues(ids);

                httpSession.setAttribute("DDassets", assets);
            }

            // These three attributes record the caller name, the Selection class name and the
            // selection id.
            httpSession.setAttribute("DDwhoToCall", "DirectDownload");
            httpSession.setAttribute("DDcontext", "se.c2.business.selection.Selection");
            httpSession.setAttribute("DDcontextId", selection.getSelectionId().toString());
        }
        return assets;
    }

    private AssetSet downloadPublication(Session session) throws FatalPublicationException {
        Integer publicationId = session.getUser().getPublicationId();
        PublicationFacade pf = new PublicationFacade(session);
        AssetSet assets = pf.getPublication(publicationId).getAssetSetPublication().getAssetSet();
        return assets;
    }

    /**
     * A missing or non-numeric PhotoId prints the NumberFormatException and returns the assets
     * argument, which process passes as null, so it ends as error1.
     */
    private AssetSet downloadSingleAsset(HttpServletRequest request, AssetSet assets, ServletFacade servletFacade) {
        try {
            int assetId = Integer.parseInt(request.getParameter("PhotoId"));
            assets = servletFacade.createAssetSet(assetId);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        return assets;
    }

}
