/*
 * Builds the asset set for a direct download and puts it in the HTTP session under "assets" for
 * the next page. The ActionName request parameter picks the source: the user's active selection,
 * the user's publication, or a single asset named by PhotoId. A found set is narrowed to what the
 * user may download and gets its custom field values loaded, while a missing one sets errorMsg to
 * "error1". Single asset downloads also record statistics through saveDownloadStatistics, and a
 * FatalPublicationException leads to the "error" forward.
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
import se.c2.business.entity.user.User;
import se.c2.business.monitoring.BusinessMonitor;
import se.c2.business.monitoring.WebMonitor;
import se.c2.business.order.DownloadStatistics;
import se.c2.business.publication.Publication;
import se.c2.business.publication.PublicationFacade;
import se.c2.business.results.AssetSet;
import se.c2.business.util.ServletFacade;
import se.c2.exceptions.publication.FatalPublicationException;
import se.c2.monitoring.Monitor;
import se.c2.monitoring.MonitorEventProcessor;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;
import se.c2.web.directdownload.util.DirectDownloadListUtils;

public class DirectDownload extends EngineAction {

    private static final Logger logger = LoggerFactory.getLogger(DirectDownload.class.getName());

    public DirectDownload() {
    }

    @Override
    public ActionForward process(
        ActionMapping mapping,
        ActionForm form,
        HttpServletRequest request,
        HttpServletResponse response
    )
        throws IOException, ServletException 
    {
        HttpSession httpSession = request.getSession();
        // assets stays null when no branch finds a set, and that null is what triggers error1
        // further down.
        AssetSet assets = null;
        int assetId = 0;

        try 
        {
            Session session = Session.getSession();
            String actionName =  request.getParameter("ActionName");
            ServletFacade servletFacade = new ServletFacade(session);
            // A missing ActionName is mapped to "" so the string switch does not throw and falls
            // through to the single asset case.
            switch(actionName == null ? "" : actionName) 
            {
                case "downloadSelection":
                    assets = servletFacade.getActiveSelectionAssetSet();
                    break;
                case "downloadPublication":
                    // The publication comes from the logged-in user's publication id; a
                    // FatalPublicationException on this path is caught at the end of process.
                    Integer publicationId = session.getUser().getPublicationId();
                    PublicationFacade pf = new PublicationFacade(session);
                    Publication activePublication = pf.getPublication(publicationId);
                    assets = activePublication.getAssetSetPublication().getAssetSet();
                    break;
                default:
                    try
                    {
                        // assetId stays 0 unless this branch parses PhotoId; only this branch
                        // records download statistics.
                        assetId = ServletFacade.parseAssetIdStringToInt(request.getParameter("PhotoId"));
                        assets = servletFacade.createAssetSet(assetId);
                    }
                    catch(NumberFormatException nfe)
                    {
                        // An invalid id leaves the asset set empty and is reported below
                    }
            }
            if (assets == null) 
            {
                request.setAttribute("errorMsg", "error1");
            } 
            else 
            {
                // Only assets that pass the process restrictions for the engine's user name are
                // kept, and the filtered set is the one stored in the session.
                assets = AirportContext.context().getProcessRestrictionsManager().filterDownloadableAssets(assets, engine.getUserName());

                DirectDownloadListUtils ddUtils = new DirectDownloadListUtils("Download");
                List<Integer> cfIds = ddUtils.getCustomFieldIds();
                logger.debug("Loading custom fields: " + cfIds.toString());
                assets.loadCustomFieldValues(cfIds);
            }

            logger.debug("Saving statistics...");
            // Statistics are saved only for a single asset download whose asset set was found.
            if (assets != null && !"downloadSelection".equals(actionName) && !"downloadPublication".equals(actionName)) {
                // "5" is passed as the format, the same media code that directDownloadStream uses
                // for ORIGINAL.
                saveDownloadStatistics(session, request, assetId, "5");
            }

            // When assets is null this stores null, which under the Servlet API removes any
            // earlier "assets" attribute.
            httpSession.setAttribute("assets", assets);
        } catch (FatalPublicationException fpe) {
            return mapping.findForward("error");
        }

        return mapping.findForward("success");
    }

    /**
     * Records one download of assetId in two places. A monitor event is sent when the
     * Statistics/enableDBOutput setting is "true", and a DownloadStatistics row tagged
     * "SingleDirectDownload" is stored when a login is known. Any exception is printed and
     * swallowed, so statistics never change the action's result.
     */
    private void saveDownloadStatistics(Session session, HttpServletRequest req, int assetId, String format) {

        try {
            // First, store the asset in WebMonitor for further logging
            String isStatsEnabled = RM.getString("Statistics", "enableDBOutput");
            if (isStatsEnabled != null && isStatsEnabled.equals("true")) {
                Monitor.createMonitor(RM.getClientName());
                WebMonitor wMonitor = Monitor.getWebMonitor();
                wMonitor.setActionName("realDirectDownload.do");
                wMonitor.setUserIP(req.getRemoteHost());
                wMonitor.setUserAgent(req.getHeader("User-Agent"));
                wMonitor.setClientName(engine.getClient());
                wMonitor.setUserName(engine.getUserName());
                wMonitor.setSessionId(engine.getSessionId());
                wMonitor.setJspStartTime(System.currentTimeMillis());
                wMonitor.setJspName("directDownloadStream.jsp");
                wMonitor.setEndTime(System.currentTimeMillis());

                BusinessMonitor bm = Monitor.getBusinessMonitor();
                bm.addAsset(assetId);
                // destroyMonitor hands back the monitor filled in above so MonitorEventProcessor
                // can process it.
                MonitorEventProcessor.process(Monitor.destroyMonitor());
            }

            String login = null;
            if (session != null) {
                User user = session.getUser();
                login = user.getLogin();
            }

            // Without a session or a login no statistics row is stored.
            if (login != null) {
                DownloadStatistics ds = new DownloadStatistics(assetId, format, "SingleDirectDownload",
                    login, session.getUserSessionID());
                ds.store();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
