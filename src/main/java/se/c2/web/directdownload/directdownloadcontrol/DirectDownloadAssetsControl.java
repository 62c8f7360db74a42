package se.c2.web.directdownload.directdownloadcontrol;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Singleton;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import se.c2.AirportContext;
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.user.Session;
import se.c2.business.entity.user.role.Role;
import se.c2.business.monitoring.WebMonitor;
import se.c2.business.order.DirectDownloadFacade;
import se.c2.business.order.OrderFacade;
import se.c2.business.publication.Publication;
import se.c2.business.publication.PublicationFacade;
import se.c2.business.results.AssetSet;
import se.c2.business.util.BusinessConstants;
import se.c2.business.util.ServletFacade;
import se.c2.engine.Engine;
import se.c2.exceptions.publication.FatalPublicationException;
import se.c2.exceptions.user.ExpiredSessionException;
import se.c2.exceptions.user.FatalSessionException;
import se.c2.monitoring.Monitor;
import se.c2.monitoring.MonitorEventProcessor;
import se.c2.util.resources.RM;
import se.c2.web.util.ServletManager;
import se.c2.web.util.Utilities;

/**
 * This servlet handles all Direct Download Actions.<br/>
 * It checks if parameter generatePublicationZip is set to yes, if so it sends ZipReady zip file.<br/>
 * Furthermore this class calculates Asset fileNames and sends the Assets, with the user chosen format
 * to the DirectDownloadFacade.<br/>
 */
@Singleton
public class DirectDownloadAssetsControl extends HttpServlet {

  /**
   * @param req Http request from DirectDownload jsp page
   * @param res Http response to be sent to client computer
   * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest,
   *      javax.servlet.http.HttpServletResponse)
   */
  @Override
  public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
    doPost(req, res);
  }

  /**
   * @param req Http request from DirectDownload jsp page
   * @param res Http response to be sent to client computer
   * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
   */
  @Override
  public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
    Map<Integer, String> assets = null;

    String headerText = req.getHeader("User-Agent");
    // For IE clients, disable browser caching and echo the user agent.
    if (headerText != null && headerText.contains("MSIE")) {
      res.setHeader("Expires", "0"); // eliminates browser caching
      res.setHeader("User-Agent", headerText);
    }

    // Check if it is a Mac computer, if not, assume Win
    String toPlatform = "WIN";
    if (headerText != null && headerText.contains("Mac")) {
      toPlatform = "MAC_N";
    }

    Role role = null;
    try {
      Engine engine = (Engine) req.getSession().getAttribute("engine");
      String session_id = engine != null ? engine.getSessionId() : null;
      if (session_id == null) {
        session_id = req.getParameter("PAGE_ID").trim();
      }

      RM.register(Utilities.getClientName(getServletContext().getRealPath("")));
      RM.setSessionId(session_id);

      Monitor.createMonitor(Utilities.getClientName(getServletContext().getRealPath("")));
      WebMonitor wMonitor = Monitor.getWebMonitor();
      wMonitor.setActionName("realDirectDownload.do");
      wMonitor.setUserIP(req.getRemoteHost());
      wMonitor.setUserAgent(req.getHeader("User-Agent"));

      Session session = Session.getSession();
      ServletFacade.registerRM(session, getServletContext().getRealPath(""));

      if (ServletManager.sessionIsValid(session)) {
        engine = (Engine) req.getSession(false).getAttribute("engine"); /* update engine object, could have changed */
        if (engine != null) {
          wMonitor.setClientName(engine.getClient());
          wMonitor.setUserName(engine.getUserName());
          wMonitor.setSessionId(engine.getSessionId());
        }
        DirectDownloadFacade.setBufferSize(res.getBufferSize());

        String action = req.getParameter("ActionName");

        res.setContentType("application/zip");

        if (action != null && action.equals("downloadPublication")) {
          int format = Integer.parseInt(req.getParameter("Change"));
          boolean generateZip = RM.getString("Settings", "generatePublicationZip").equals("yes");
          if (format == 0 && generateZip) {
            // format 0, send the ZipReady zip file
            Integer publicationId = session.getUser().getPublicationId();
            PublicationFacade pf = new PublicationFacade(session);
            Publication publication = pf.getPublication(publicationId);

            String status = publication.getStatus();
            if (status.equals("ZipReady")) {
              String path;
              if (toPlatform.equals("WIN")) {
                path = publication.getOrderPath(BusinessConstants.PLATFORM_PC);
              } else {
                path = publication.getOrderPath(BusinessConstants.PLATFORM_MAC);
              }
              File file = new File(path);
              if (file.exists()) {
                OrderFacade orderFacade = new OrderFacade(session, role);
                orderFacade.sendFile(path, res.getOutputStream());
              } else {
                // Zip file not found in the system, instead send original assets
                downloadPublication(req, session, toPlatform, 0, res);
              }
            } else {
              // Publication not ZipReady, instead send original assets
              downloadPublication(req, session, toPlatform, 0, res);
            }
          } else {
            downloadPublication(req, session, toPlatform, format, res);
          }
        } else {
          assets = getDDAssetsFromRequest(req);
          String message = getMessageFromRequest(req);
          DirectDownloadFacade ddfacade = new DirectDownloadFacade(session);
          ddfacade.sendFiles(assets, toPlatform, message, res.getOutputStream());
        }
      }

      doClientSpecific(req, assets);

      if (wMonitor != null) {
        wMonitor.setJspStartTime(System.currentTimeMillis());
        wMonitor.setJspName("NO JSP USED");
        wMonitor.setEndTime(System.currentTimeMillis());
      }

      MonitorEventProcessor.process(Monitor.destroyMonitor());
    } catch (FatalSessionException | ExpiredSessionException | SQLException | IOException | NumberFormatException | FatalPublicationException e) {
      e.printStackTrace();
      Monitor.destroyMonitor();
      throw new ServletException(e);
    }
  }

  /**
   * Method that can be implemented and used to fill in, if any, custom information.<br/>
   *
   * @param req a Http request from DirectDownload jsp page
   * @param assets an Map of photo Id and selected format for each photo
   */
  protected void doClientSpecific(HttpServletRequest req, Map<Integer, String> assets) {
  }

  /**
   * @param assets A Map<Integer, String> of assetIds and their format
   * @return A String[] containing all asset fileNames
   */
  protected String[] getAssetsFilenames(Map<Integer, String> assets) {
    Enumeration<Integer> enumAssets = Collections.enumeration(assets.keySet());
    String[] assetArray = new String[assets.size()];
    int i = 0;

    while (enumAssets.hasMoreElements()) {
      Integer id = enumAssets.nextElement();
      Asset asset = AirportContext.context().getAssetManager().getAsset(id);
      if (asset != null) {
        assetArray[i] = asset.getCorrectName() + "";
        i++;
      }
    }
    return assetArray;
  }

  /**
   * This method uses the Facade to download a publication<br/>
   *
   * @param req a Http request from DirectDownload jsp page
   * @param session the users session object
   * @param toPlatform The platform of the client computer
   * @param format The format to use when downloading the assets
   * @param res a Http response
   * @throws FatalPublicationException If the publication cannot be read
   * @throws IOException If the response cant be written to output stream
   */
  private void downloadPublication(HttpServletRequest req, Session session, String toPlatform, int format, HttpServletResponse res)
          throws FatalPublicationException, IOException {

    Map<Integer, String> assets = getPublicationAssets(req, session, format);

    DirectDownloadFacade ddfacade = new DirectDownloadFacade(session);
    ddfacade.sendFiles(assets, toPlatform, null, res.getOutputStream());
  }

  private Map<Integer, String> getPublicationAssets(HttpServletRequest req, Session session, int requestedFormat)
          throws FatalPublicationException {
    final String prohibitedFormat = "5";

    String format = prohibitedFormat;
    Map<Integer, String> result = new HashMap<>();

    Integer pubId = session.getUser().getPublicationId();
    PublicationFacade pf = new PublicationFacade(session);
    AssetSet assetSet = pf.getPublication(pubId).getAssetSetPublication().getAssetSet();

    for (Asset asset : assetSet.getAssets()) {
      if (requestedFormat != 0) {
        String fileFormat = asset.getCustomFieldCode(BusinessConstants.FILE_TYPE) + "_format";
        format = RM.getString("FamilyFormats", fileFormat);
        if (format.isEmpty()) {
          format = prohibitedFormat;
        }
      }
      if (asset.getRealPath(format) == null) {
        format = prohibitedFormat;
      }
      result.put(Integer.decode(asset.getAssetIdStr()), format);
    }
    return result;
  }

  /**
   * This method is used to fetch one value from Request<br/>
   *
   * @param param The parameter to fetch
   * @param req a Http request from DirectDownload jsp page
   * @return A String with the parameter value
   */
  protected String getValueFromRequest(String param, HttpServletRequest req) {
    String data = req.getParameter("Change");
    String val = null;
    int index = data.indexOf(param);
    if (index != -1) {
      int index2 = data.indexOf(38, index);// 38 ( & ) is symbol for starting next parameter in data
      if (index2 == -1)
        val = data.substring(index + param.length() + 1);
      else
        val = data.substring(index + param.length() + 1, index2);
    }
    return val;
  }

  /**
   * This method retrieves Assets and their formats from Request used for DirectDownload.<br/>
   *
   * @param req a Http request from DirectDownload jsp page
   * @return a Map which key is asset id, value is selected format
   */
  private Map<Integer, String> getDDAssetsFromRequest(HttpServletRequest req) {
    String data = req.getParameter("Change");
    Map<Integer, String> res = new HashMap<>();
    String format;
    Integer assetId;
    int i = 0;
    int index = data.indexOf("PhotoId" + i);
    int index2 = data.indexOf(38, index);// 38 ( & ) is symbol for starting next parameter in data
    while (index != -1) {
      assetId = new Integer(data.substring(index + ("PhotoId" + i).length() + 1, index2));
      index = data.indexOf("format" + i);
      index2 = data.indexOf(38, index);
      if (index2 == -1)
        format = data.substring(index + ("format" + i).length() + 1);
      else
        format = data.substring(index + ("format" + i).length() + 1, index2);
      res.put(assetId, format);
      i++;
      index = data.indexOf("PhotoId" + i);
      if (index != -1)
        index2 = data.indexOf(38, index);
    }
    return res;
  }

  /**
   * Fetches the user entered message & trims it<br/>
   *
   * @param req a Http request from DirectDownload jsp page
   * @return a String with the message
   */
  private String getMessageFromRequest(HttpServletRequest req) {
    String data = req.getParameter("Change");
    int index = data.indexOf("message");
    if (index == -1) return "";
    String message = data.substring(index + "message".length() + 1);

    int maxMessageLength = new Integer(RM.getString("Download", "maxMessageLength"));
    if (message.length() > maxMessageLength) message = message.substring(0, maxMessageLength);

    return message;
  }
}
