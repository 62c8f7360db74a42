/*
 * Reports, as XML, a status for each asset in the request. The assetList parameter holds
 * comma-separated entries made of an asset id, the letter x and a requested kind. Each entry is
 * looked up and mapped to a status, and the statuses are comma-joined into one attribute of the
 * response. A status of the id plus x0 means haveFileFormatDoneIt reports true for format 9. The
 * id plus x2 means only a quick thumbnail file exists, and an empty string means neither applies.
 */
package se.c2.web.servlet;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Singleton;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.entity.asset.Asset;
import se.c2.util.resources.RM;
import se.c2.web.util.Utilities;

/**
 * Servlet implementation class RequestImagePath.
 */
@Singleton
public class RequestImagePath extends HttpServlet {

  static final Logger logger = LoggerFactory.getLogger(RequestImagePath.class);

  @Override
  public void init() {
  }

  public void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException {
    RM.register(Utilities.getClientName(getServletContext().getRealPath("")));

    String[] assetList = req.getParameter("assetList").split(",");
    List<String> assetsStatus = new ArrayList<>();

    for (String assetId : assetList) {
      // The split is at the last x, so 42x3 gives extension 3 and id 42; an entry without an x
      // makes substring throw, and a non-numeric id makes parseInt throw.
      String extension = assetId.substring(assetId.lastIndexOf('x') + 1, assetId.length());
      assetId = assetId.substring(0, assetId.lastIndexOf('x'));
      Asset at = AirportContext.context().getAssetManager().getAsset(Integer.parseInt(assetId));
      assetsStatus.add(getAssetStatus(extension, at, assetId));
    }

    res.setContentType("text/xml");
    String[] assetsStatusArray = assetsStatus.toArray(new String[assetsStatus.size()]);
    logger.debug(createXml(assetsStatusArray));
    res.getWriter().write(createXml(assetsStatusArray));
  }

  private String getAssetStatus(String extension, Asset at, String assetId) {
    String assetStatus = "";
    // Kind 3 falls back to the quick thumbnail check when format 9 is not done; kind 1 has no
    // fallback, and any other kind always yields an empty status.
    if (extension.equalsIgnoreCase("3")) {
      if (at.haveFileFormatDoneIt("9")) {
        assetStatus = assetId + "x0";
      } else if (checkQuickThumbnail(at)) { // Quick thumbnail exists
        assetStatus = assetId + "x2";
      }
    } else if (extension.equalsIgnoreCase("1")) {
      if (at.haveFileFormatDoneIt("9")) {
        assetStatus = assetId + "x0";
      }
    }
    return assetStatus;
  }

  public void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
    doPost(req, res);
  }

  public String createXml(String[] assetStatuses) {
    String assetList = "";
    // Empty statuses still add a comma, so statuses 42x0, empty and 7x2 join to 42x0,,7x2, keeping
    // each status at the position of its request entry.
    for (String status : assetStatuses) {
      assetList += status + ",";
    }
    if (!"".equals(assetList)) {
      assetList = assetList.substring(0, assetList.lastIndexOf(','));
    }
    return new StringBuilder().append("<?xml version=\"1.0\"?>\n<RequestImagePath generated=\"")
      .append(System.currentTimeMillis()).append("\" assetList=\"").append(assetList).append("\" >\n")
      .append("</RequestImagePath>\n").toString();
  }

  private boolean checkQuickThumbnail(Asset asset) {
    String fileName = asset.getAssetId() + ".jpg";
    // The configured repository text is joined directly with quick, so it must end with a
    // separator for the file to be looked up inside it.
    String repository = RM.getString("FormOperations", "repository") + "quick" + File.separator;
    return (new File(repository, fileName)).exists();
  }
}
