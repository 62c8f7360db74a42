/*
 * Streams one file to the browser after checking that the user may access the asset. The asset
 * comes from the id parameter or the session's "preAsset", and the media from the media parameter
 * or the "media0" entry of the session's "ddParams" map. Media 5, 11 and 3 (ORIGINAL becomes 5)
 * come from the asset's own path. Any other media comes from the session's order, either the
 * single file recorded by isDirectDownloadFileReady or the order's zip. After a full write it
 * records statistics.
 */
package se.c2.web.directdownload;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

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
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.user.Session;
import se.c2.business.entity.user.User;
import se.c2.business.entity.user.role.Role;
import se.c2.business.monitoring.BusinessMonitor;
import se.c2.business.monitoring.WebMonitor;
import se.c2.business.order.DownloadStatistics;
import se.c2.business.order.Order;
import se.c2.business.results.AssetSet;
import se.c2.business.search.SearchFacade;
import se.c2.monitoring.Monitor;
import se.c2.monitoring.MonitorEventProcessor;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;
import se.c2.web.util.WebRightsMap;

/**
 * Class directDownloadStream
 */
public class directDownloadStream extends EngineAction {

    private static final Logger _logger = LoggerFactory.getLogger(directDownloadStream.class.getName());

	public directDownloadStream() { }

	/**
		 * Method process()
		 *
		 * Just verifies so the user has right to download the asset and then streams the asset to the client.
		 *
		 * @param mapping
		 * @param form
		 * @param request
		 * @param response
		 * @return
		 * @throws IOException
		 * @throws ServletException
		 */
	@Override
	public ActionForward process(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response)
		throws IOException, ServletException {

		Session session = Session.getSession();
		HttpSession httpSession = request.getSession();
		String headerText = request.getHeader("User-Agent");	//	Detect which browser the user is using
		if (headerText == null)
			headerText = "";
		String id = request.getParameter("id");
		Asset asset = null;

		// A non-numeric id makes Integer.parseInt throw NumberFormatException.
		if (id != null && !id.isEmpty())
			asset = AirportContext.context().getAssetManager().getAsset(Integer.parseInt(id));
		else
			asset = (Asset) httpSession.getAttribute("preAsset");

        // ddParams is the session map read here and in isDirectDownloadFileReady by the keys
        // "media0", "name0" and "fileFormat0".
        Map imgCustomize = (Map) httpSession.getAttribute("ddParams");
        _logger.debug("DirectDownloadStream [DirectDownload Parameters] = " + imgCustomize);

        String media = request.getParameter("media");
        if(media == null)
            media = (String)imgCustomize.get("media0");

        _logger.debug("DirectDownloadStream [AssetId] = " + asset.getAssetId());
        _logger.debug("DirectDownloadStream [Media] = " + media);

        if(media == null)
            return mapping.findForward("error");

        String fullPath;
        String correctName;

        // These media codes are served from the asset itself; every other value needs the order
        // stored under "ddOrder".
        if(media.equals("ORIGINAL") || media.equals("5") || media.equals("11") || media.equals("3"))
        {
            if(media.equals("ORIGINAL"))
                media = "5";

            correctName = asset.getCorrectName();
            fullPath = asset.getRealPath(media);
        }
        else
        {
            Order ddOrder = (Order)httpSession.getAttribute("ddOrder");
            if(ddOrder == null)
            {
                return mapping.findForward("error");
            }
            else
            {
                //  If ddOrder.getCompressFile() is 0 it means that it was only one file.
                if(ddOrder.getCompressFile() == 0)
                {
                    // These session entries are written by isDirectDownloadFileReady once the file
                    // is ready, so that check must have succeeded before this stream is requested.
                    fullPath = (String)httpSession.getAttribute("ddFilePath");
                    correctName = (String)httpSession.getAttribute("ddFileName");
                }
                else
                {
                    // For folder "abc" the file read is <UNCFolder>/PC/abc.zip and it is offered
                    // as "abc.zip".
                    fullPath = ddOrder.getUNCFolder() + File.separator + "PC" + File.separator + ddOrder.getFolder() + ".zip";
                    correctName = ddOrder.getFolder() + ".zip";
                }
            }
        }

        _logger.debug("DirectDownloadStream [FullPath] = " + fullPath);
        _logger.debug("DirectDownloadStream [CorrectName] = " + correctName);

		Role userRole = session.getUser().getRole(); //layered security
		SearchFacade fasade = new SearchFacade(session);
		boolean okToDownload = WebRightsMap.checkAssetAccess(asset, fasade, -1 //	In this case since it's only one asset there'll be no NavigationData.
				, null //	Since it's a direct download there's no need to nullify the Asset because there won't be any navigation.
				, userRole,
				(AssetSet)httpSession.getAttribute("assets"));

        _logger.debug("DirectDownloadStream [AccessToAsset?] = " + okToDownload);

		if(okToDownload)
		{
			// Headers depend on the browser. Internet Explorer on Mac gets
			// application/x-compressed. Other Internet Explorer gets an unquoted file name plus
			// Expires 0. Every other browser gets octet-stream with a quoted file name.
			if (headerText.contains("Mac") && headerText.contains("MSIE") ) {
				response.setContentType("application/x-compressed");
				response.setHeader("Content-Disposition", "attachment;fileName=" + "\"" + correctName + "\";");
			}
			else {
				response.setContentType("application/octet-stream");
				if (headerText.contains("MSIE")){
					_logger.debug("MSIE detected");
					response.setHeader("Expires", "0");
					response.setHeader("User-Agent", headerText);
					response.setHeader("Content-Disposition", "attachment;fileName="+correctName);
				}
				else {
					_logger.debug("Other browser detected.");
					response.setHeader("Content-Disposition", "attachment;fileName=" + "\"" + correctName + "\";");
				}
			}

			try
			{
				//	@TODO: Delete images in Temp folder once the download is made and maybe people should download both images at the same time?
				_logger.debug("Starting stream to browser");
				int bufferSize = 2048; // 2 kilobyte
				try (FileInputStream fis = new FileInputStream(fullPath)) {
					byte buffer[] = new byte[bufferSize];
					// The file is copied in 2048 byte chunks while at least that much is
					// available, then the rest is read. A 5000 byte file goes out as 2048, 2048
					// and 904 bytes. The read count, not the buffer size, bounds each write, and a
					// negative count ends the loop.
					while (fis.available() >= bufferSize){
						_logger.debug("Writing buffer size...");
						int count = fis.read(buffer);
						if (count < 0)
							break;
						response.getOutputStream().write(buffer, 0, count);
					}
					while(fis.available() > 0){
						int resto = fis.available();
						_logger.debug("Writing rest..." + resto);
						resto = fis.read(buffer);
						if (resto < 0)
							break;
						response.getOutputStream().write(buffer, 0, resto);
					}
					_logger.debug("Closing streams...");
				}
				// Statistics are saved only after the whole file was written and flushed. An
				// IOException while streaming skips them.
				response.getOutputStream().flush();
				_logger.debug("Saving statistics...");
				// The format is recorded as the media that was served.
				saveDownloadStatistics(session, request, asset.getAssetId(), media);
			}
			catch (IOException e)
			{
				//	@TODO: Log this.
				e.printStackTrace();
				// Once data has reached the client the response cannot be reset, so the exception
				// is rethrown; otherwise the partial response is cleared and the error forward is
				// used.
				if (response.isCommitted())
					throw e;
				response.reset();
				return mapping.findForward("error");
			}
		}
		else
		{
			//	@@TODO: Restriction exception.
			return mapping.findForward("error");
		}

		// Returning null tells Struts the response is already written and no forward follows.
		return null;
	}

	/**
	 * Works as in DirectDownload: a monitor event when Statistics/enableDBOutput is "true", a
	 * DownloadStatistics row with the served media as format when a login exists, and any
	 * exception printed and swallowed.
	 */
	private void saveDownloadStatistics( Session session, HttpServletRequest req, int assetId, String format) {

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
				MonitorEventProcessor.process(Monitor.destroyMonitor());
			}

			String login = null;
			if (session != null) {
				User user = session.getUser();
				login = user.getLogin();
			}

			if (login != null) {
				DownloadStatistics ds = new DownloadStatistics(assetId, format, "SingleDirectDownload", login, session.getUserSessionID());
				ds.store();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Reports whether the order's file is complete by comparing its length across calls, kept as a
     * string under "previousFileLength". Media 5, 11, 3 and ORIGINAL are ready at once. Otherwise
     * the first call that sees the file stores "0", and each later call stores the new length
     * until two calls in a row see the same one. Lengths 4096, 8192, 8192 on three calls store
     * "0", then "8192", then report ready.
     */
    public boolean isDirectDownloadFileReady(HttpServletRequest req)
    {
        HttpSession httpSession = req.getSession();
        boolean ready = false;

        Map imgCustomize = (Map) httpSession.getAttribute("ddParams");
        Order ddOrder = (Order)httpSession.getAttribute("ddOrder");
        String headerText = req.getHeader("User-Agent");	//	Detect which browser the user is using

        //		@TODO: Check exif for original, just a placeholder in case this is never going to be implemented.
        String media = req.getParameter("media");
        String fileName = (String)imgCustomize.get("name0");
        String fileFormat = (String)imgCustomize.get("fileFormat0");
        // Without a fileFormat0 entry the file is looked for with a ".jpg" extension.
        if(fileFormat == null)
            fileFormat = "jpg";

        if(media.equals("ORIGINAL") || media.equals("5") || media.equals("11") || media.equals("3"))
        {
            ready = true;
        }
        else
        {
            //	@TODO: Find a way to get the customizations so their name can be verified and fix the name.
            String path = ddOrder.getUNCFolder() + File.separator + "PC" + File.separator + fileName + "." + fileFormat;
            // The expected file is <UNCFolder>/PC/<name0>.<fileFormat0>, for example
            // ".../PC/photo.jpg" when name0 is "photo" and no format is given.
            File file = new File(path);

            _logger.debug("DirectDownloadStream [File Path] = " + path);
            _logger.debug("DirectDownloadStream [File Exist] = " + file.exists());

            if(file.exists())
            {
                String prevLength = (String)httpSession.getAttribute("previousFileLength");
                long newLength = file.length();

                _logger.debug("DirectDownloadStream [File Length] = " + newLength);
                _logger.debug("DirectDownloadStream [File Prev Length] = " + prevLength);

                if(prevLength != null && prevLength.equals(newLength+""))
                {
                    // Once ready, the path and name are stored for process, which streams them
                    // when the order's compressFile is 0.
                    ready = true;
                    if(headerText.contains("Mac"))
                    {
                        httpSession.setAttribute("ddFilePath", path);
                        httpSession.setAttribute("ddFileName", fileName + "." + fileFormat);
                    }
                    else
                    {
                        httpSession.setAttribute("ddFilePath", path);
                        httpSession.setAttribute("ddFileName", fileName + "." + fileFormat);
                    }
                }
                else if(prevLength == null)
                {
                    httpSession.setAttribute("previousFileLength", "" + 0);
                }
                else
                {
                    httpSession.setAttribute("previousFileLength", "" + newLength);
                }
            }
        }

        return ready;
    }
}
