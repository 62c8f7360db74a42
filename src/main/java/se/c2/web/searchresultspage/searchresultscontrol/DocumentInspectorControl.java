/*
 * Serves an asset as a raw file, a thumbnail, or a generated HTML viewer page, for request paths
 * of the form /<assetId>/<name>. doPost parses the path and looks for an engine in the HTTP
 * session. It then loads the asset and picks a route. Requests from the listed address ranges with
 * internal=true get the file bytes without a session. Requests whose session holds an engine go to
 * displayAssetThumbnail or deliverAsset, and all other requests get no body. Those two methods
 * branch on family name, format code and mime type, and some branches write HTML instead of bytes.
 */
package se.c2.web.searchresultspage.searchresultscontrol;

import com.google.inject.Singleton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.asset.Assets;
import se.c2.business.entity.asset.FileFormatIcons;
import se.c2.business.entity.user.Session;
import se.c2.engine.Engine;
import se.c2.exceptions.user.SessionException;
import se.c2.security.ip.IPNumber;
import se.c2.security.ip.IPRange;
import se.c2.util.file.MimeTypeMapper;
import se.c2.util.resources.RM;
import se.c2.web.util.ServletManager;
import se.c2.web.util.Utilities;

@Singleton
public class DocumentInspectorControl extends HttpServlet {
	/**
	 * CIDR ranges checked by isInternalRequest; a remote address matching any one of them counts
	 * as local.
	 */
	private static final String INTERNAL_NETWORKS[] = { "192.168.10.0/24",
			"192.168.1.0/24", "203.0.113.0/24", "172.20.0.0/19" };
	private static final Logger logger = LoggerFactory.getLogger(DocumentInspectorControl.class.getName());

	/**
	 * GET is handled exactly like POST, so both share one parsing and access path.
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException,IOException {
		doPost(req, res);
	}

	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException,
			IOException {
		// Any exception raised below, such as a null path info, a missing slash or a non-numeric
		// id, ends in the outer catch and becomes a 500 if the response is not yet committed.
		try {
			// Example: path info "/42/thumb_f5" gives rawPath "42/thumb_f5", remainder
			// "/thumb_f5", assetID "42", requestName "thumb_f5" and format "5"; with no slash
			// after the id, indexOf returns -1 and substring throws.
			String rawPath = req.getPathInfo().substring(1,req.getPathInfo().length());
			String remainder = rawPath.substring(rawPath.indexOf('/'),rawPath.length());
			String assetID = rawPath.substring(0,rawPath.indexOf('/'));
			int assetIdInt = Integer.parseInt(assetID);
			// Takes everything after the first slash of remainder, so "42/a/b" yields requestName
			// "a/b".
			String requestName = remainder.substring(remainder.indexOf('/') + 1,remainder.length());
			boolean isThumbnailRequest = requestName.startsWith("thumb_f");
			String format = isThumbnailRequest ? requestName.substring("thumb_f".length()) : "";
			// The movieframe parameter picks a numbered frame file for movie thumbnails; a missing
			// or empty value becomes "0", which getFramePath treats as the base file.
			String movieFrame = req.getParameter("movieframe");
			String currentMovieFrame = "0";
			if (movieFrame != null && !movieFrame.isEmpty()) {
				currentMovieFrame = movieFrame;
			}

			Engine engine = null;
			boolean hasAccessToAsset = false;
			Session session = null;
			try {
				logger.debug("pathInfo = " + rawPath);
				// getSession() creates a session when none exists, but access depends only on an
				// "engine" attribute already stored in it.
				HttpSession httpSession = req.getSession();
				String textFileLocation = getServletContext().getRealPath("");
				// The client is registered with RM before any RM.getString lookup made later in
				// this request.
				RM.register(Utilities.getClientName(textFileLocation));
				engine = (Engine) httpSession.getAttribute("engine");
				if (engine != null) {
					RM.setSessionId(engine.getSessionId());
					session = Session.getSession();
					// If Session.getSession throws SessionException, this assignment is skipped,
					// the flag stays false, and the request gets neither route below.
					hasAccessToAsset = true;
				}
			} catch (SessionException e) {
				logger.error("", e);
			}

			Asset asset = AirportContext.context().getAssetManager().getAsset(assetIdInt);

			// The internal route is tried first and needs no session; content type is probed from
			// the format "5" file path, while the body uses the format parsed from the request
			// name.
			if (isInternalRequest(req)) {
				String mimeType = Files.probeContentType(Paths.get(asset.getRealPath("5")));
				res.setContentType(mimeType);
				asset.write(res.getOutputStream(), format);
			} else if (hasAccessToAsset && ServletManager.sessionIsValid(session)) {
				// A format request has a name longer than the 7 characters of "thumb_f" and no
				// dot; "thumb_f5" qualifies, while "thumb_f" or "thumb_f5.jpg" fall to
				// deliverAsset.
				boolean isFormatRequest = (requestName.length() > "thumb_f".length()) && (requestName.indexOf('.') == -1);

				if (isFormatRequest && isThumbnailRequest) {
					// For SOUND assets, format "5" returns the full asset instead of a thumbnail
					// image.
					if (asset.getFamily().getName().equals("SOUND") && format.equals("5")) {
						deliverAsset(asset, res);
					} else {
						logger.debug("DocumentInspector.displayAssetThumbnail: " + format);
						displayAssetThumbnail(format, asset, res,currentMovieFrame);
					}
				} else {
					logger.debug("DocumentInspector opening viewer / app");
					deliverAsset(asset, res);
				}
			}
			logger.debug("DocumentInspector.hasAccess() = " + hasAccessToAsset);
		} catch (Exception e) {
			logger.error("", e);
			if (!res.isCommitted()) {
				res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}
	}

	/**
	 * Both checks must pass: the remote address lies in one of INTERNAL_NETWORKS, and the
	 * "internal" parameter equals "true" exactly (case-sensitive), a missing parameter counting as
	 * "false"; the loop checks every range without stopping early.
	 */
	public boolean isInternalRequest(HttpServletRequest req) {
		String internal = (req.getParameter("internal") != null) ? req.getParameter("internal"): "false";
		IPNumber requestAdress = new IPNumber(req.getRemoteAddr());
		boolean local = false;
		for (String range : INTERNAL_NETWORKS) {
			IPRange ipRange = new IPRange(range);
			if (ipRange.isNumberInRange(requestAdress)) {
				local = true;
			}
		}
		return (local && internal.equals("true"));
	}

	/**
	 * Order of routes: a null asset writes nothing, PDF or PICTURE without a thumbnail gets the
	 * PROCESSING icon, MOVIE uses frame files, format "q" in any case uses the quick repository,
	 * GENERAL with "5" uses the frame-0 movie path, and anything else goes to asset.write.
	 */
	public void displayAssetThumbnail(String thumbFormat, Asset asset, HttpServletResponse res, String frame) throws Exception {
		if (asset == null) {
			logger.warn("Asset is null");
			return;
		}

		logger.debug("DocumentInspectore [AssetId] = " + asset.getAssetId());
		logger.debug("DocumentInspectore [Thumbnail exist] = " + asset.existsThumbnail(thumbFormat));

		// Existing thumbnails may be cached for ten minutes, while missing ones are sent as
		// no-cache, so the fallback image is not kept once a real thumbnail appears.
		if (asset.existsThumbnail(thumbFormat)) {
			ServletManager.cacheMinutes(res, 10);
		} else {
			res.setHeader("Cache-Control", "no-cache");
			res.setHeader("Pragma", "no-cache");
		}

		res.setHeader("Content-Transfer-Encoding", "binary");

		logger.debug("DocumentInspectorControl.displayAssetThumbnail() :: Family Name: "+ asset.getFamily().getName());
		logger.debug("DocumentInspectorControl.displayAssetThumbnail() :: Thumb format: "+ thumbFormat);
		// Only PDF and PICTURE families get the processing icon here; other families without a
		// thumbnail continue to the branches below.
		if (!asset.existsThumbnail(thumbFormat)	&& (asset.getFamily().getName().equals("PDF")	|| asset.getFamily().getName().equals("PICTURE"))) {
			try (InputStream inputStream = FileFormatIcons.getIcon("PROCESSING")) {
				IOUtils.copy(inputStream, res.getOutputStream());
			}
			return;
		}

		try {
			if (asset.getFamily().getName().equals("MOVIE")) {
				writeMovieThumbnail(thumbFormat, asset, frame, res);
			} else if (thumbFormat.equalsIgnoreCase("q")) {
				writeQuickThumbnail(asset, res);
			} else if ((asset.getFamily().getName().equals("GENERAL")) && (thumbFormat.equals("5"))) {
				writeMovieThumbnail(thumbFormat, asset, "0", res);
			} else {
				// image/jpg is set for every format except "5", "11" and "50", which leave the
				// content type unset.
				if (!thumbFormat.equals("5") && !thumbFormat.equals("11") && !thumbFormat.equals("50")) {
					res.setContentType("image/jpg");
				}
				asset.write(res.getOutputStream(), thumbFormat);
			}
		} catch (IOException e) {
			logger.error("", e);
			throw e;
		}
	}

	/**
	 * Writes an HTML page with two embed elements pointing at the format "5" path, followed by a
	 * localized player message from RM.
	 */
	private void deliverRealMediaAsset(HttpServletResponse res, Asset asset) throws IOException {
		logger.debug("DocumentInspector: Asset was Real Media");
		res.setContentType("text/html");
		PrintWriter out = res.getWriter();
		out.println("<html><head></head><body>");
		out.println("<table width=\"100%\" height=\"100%\" border=\"0\"><tr><td align=\"center\" style=\"FONT-SIZE: 11px; FONT-FAMILY: Arial, Helvetica, sans-serif;\">");
		out.println("<embed src=\""	+ asset.getPath("5")	+ "\" width=\"350\" height=\"240\" nojava=\"true\" controls=\"ImageWindow\" console=\"one\" autostart=\"true\" type=\"audio/x-pn-realaudio-plugin\" pluginspage=\"http://www.real.com\" /><br />");
		out.println("<embed src=\"" + asset.getPath("5") + "\" width=\"350\" height=\"36\" nojava=\"true\" controls=\"ControlPanel\" console=\"one\" type=\"audio/x-pn-realaudio-plugin\" /><br /><br />");
		out.println(RM.getString("RealMedia", "PlayerInfo"));
		out.println("</td></tr></table>");
		out.println("</body></html>");
	}

	private void deliverAsset(Asset asset, HttpServletResponse res) throws IOException {
		// Set NO caching on everything
		res.setDateHeader("Expires", System.currentTimeMillis() - (1000));

		String propertiesFile = "DocumentInspectorSettings";
		String familyFormatsProperties = "FamilyFormats";
		String usesImagePump = RM.getString(propertiesFile, "usesImagePump");
		String mimeType = MimeTypeMapper.toMimeType(asset.getCorrectName());
		String fileType = asset.getFileTypeLabel();
		// The format code is read from the FamilyFormats key "<fileTypeLabel>_format", so a label
		// "PDF" reads "PDF_format".
		String format = RM.getString(familyFormatsProperties, fileType + "_format");

		logger.debug("DocumentInspector: Asset Mime is " + mimeType);
		// Checks run in this order: unknown mime, then PICTURE family, then RealAudio mime, then
		// the rest, so a PICTURE with unknown mime gets the unknown-type page.
		if (mimeType.isEmpty() || mimeType.equals("UNKNOWN")) {
			logger.debug("DocumentInspector: Asset Mime was \"\" or \"UNKNOWN\"");
			generateMessageUnknownType(res);
		} else if (asset.getFamily().getName().equals("PICTURE")) {
			logger.debug("DocumentInspector: getFamily() was true");
			// Only the exact string "true" enables the applet page; any other value streams the
			// picture itself.
			if (usesImagePump.equals("true")) {
				logger.debug("DocumentInspector: generating for imagepump");
				generateForImagePumpPicture(asset, res, mimeType);
			} else {
				res.setContentType(mimeType);
				asset.write(res.getOutputStream(), format);
			}
		} else if (mimeType.equals("audio/x-pn-realaudio")) {
			deliverRealMediaAsset(res, asset);
		} else {
			res.setContentType(mimeType);
		    // PDFs go through write, which can set Content-Length for small files; other types are
		    // streamed without a length.
		    if (mimeType.equals("application/pdf")) {
				write(asset, format, res);
			} else {
				asset.write(res.getOutputStream(), format);
			}
		}
	}

	/**
	 * Produces an HTML page with an empty visible body, titled from imagePumpWindowTitle, with the
	 * unknown-type message placed in an HTML comment after the closing tag.
	 */
	private void generateMessageUnknownType(HttpServletResponse res) {
		String propertiesFile = "FormOperations";
		String imagePumpWindowTitle = RM.getString(propertiesFile, "imagePumpWindowTitle");
		String messageUnknownMIMEType = RM.getString(propertiesFile,"messageUnknownMIMEType");
		try {
			res.setContentType("text/html");
			PrintWriter out = res.getWriter();
			out.println("<html><head><title>"
						+ imagePumpWindowTitle
						+ "</title><meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\"></head><body BGCOLOR=\"#FAFAFA\" leftmargin=0 topmargin=0 scroll=no><br /><blockquote>"
						+ "</blockquote></body></html><!--"
						+ messageUnknownMIMEType + "-->");
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * File size from available() is compared with the response buffer size: with a buffer of 8192,
	 * a 5000-byte file gets Content-Length 5000 and is copied directly, while a larger file is
	 * streamed by asset.write without a length. IOExceptions, including a missing file, are
	 * printed and swallowed, so doPost sends no 500 for them.
	 */
	public void write(Asset asset, String format, HttpServletResponse res) {
		try {
			String fileName = asset.getPath(format);
			try (FileInputStream fis = new FileInputStream(fileName)) {
				int bufferSize = res.getBufferSize();
				int fileSize = fis.available();

				if (fileSize > bufferSize) {
					asset.write(res.getOutputStream(), format);
				} else {
					res.setContentLength(fis.available());
					IOUtils.copy(fis, res.getOutputStream());
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void generateForImagePumpPicture(Asset asset, HttpServletResponse res, String mimeType) {
		String protocol = RM.getString("DocumentInspectorSettings", "protocol");
		String imgPumpServer = RM.getString("DocumentInspectorSettings","imgPumpServer");
		String port = RM.getString("DocumentInspectorSettings", "port");
		String url = protocol + "://" + imgPumpServer + ":" + port + "/";
		String imgPumpServletDir = RM.getString("DocumentInspectorSettings",
				"imgPumpServletDir");
		String appletHeight = RM.getString("DocumentInspectorSettings",
				"appletHeight");
		String appletWidth = RM.getString("DocumentInspectorSettings",
				"appletWidth");
		String imagePumpWindowTitle = RM.getString("FormOperations",
				"imagePumpWindowTitle");

		try {
			// The mimeType argument is overwritten, so this page is always sent as text/html
			// whatever the picture type.
			mimeType = "text/html";
			res.setContentType(mimeType);
			PrintWriter out = res.getWriter();

			// The applet's image parameter is the asset path for format "13", and its driver URL
			// is the base url plus the configured servlet.
			String assetPath = asset.getPath("13");
			String code = RM.getString("DocumentInspectorSettings", "code");
			String archive = RM.getString("DocumentInspectorSettings",
					"archive");
			String servlet = RM.getString("DocumentInspectorSettings",
					"servlet");
			out.println("<HTML>");
			out.println("<head>");
			out.println("	<title>" + imagePumpWindowTitle + "</title>");
			out.println("	<meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\">");
			out.println("</head>");
			out.println("<BODY BGCOLOR=\"#B8C5CC\" LEFTMARGIN=0 TOPMARGIN=0 RIGHTMARGIN=0 BOTTOMMARGIN=0>");
			out.println("<APPLET\n");
			out.println("  CODE=\"" + code + "\"");
			out.println("  CODEBASE=\"" + url + imgPumpServletDir + "/\"");
			out.println("  HEIGHT=" + appletHeight + " width=" + appletWidth);
			out.println("  NAME=ImagePumpApplet VIEWASTEXT");
			out.println("  ARCHIVE=\"" + archive + "\" MAYSCRIPT>");
			out.println("  <PARAM NAME=\"image\" VALUE=\"" + assetPath + "\">");
			out.println("  <PARAM NAME=\"driver\" VALUE=\"" + url + servlet
					+ "\">");
			out.println("  <PARAM NAME=\"progress\" VALUE=\"false\"> ");
			out.println("  <PARAM NAME=\"cache\" VALUE=\"3000\"> ");
			out.println("  <PARAM NAME=\"threads\" VALUE=\"3\"> ");
			out.println("  <PARAM NAME=\"logging\" VALUE=\"2\"> ");
			out.println("  <PARAM NAME=\"Toolbar\" VALUE=\"true\"> ");
			out.println("  <PARAM NAME=\"ShowIcon\" VALUE=\"false\"> ");
			out.println("  <PARAM NAME=\"MinZoom\" VALUE=\"10\"> ");
			out.println("  <PARAM NAME=\"MaxZoom\" VALUE=\"120\"> ");
			out.println("  <PARAM NAME=\"NoVirtualDirectory\" VALUE=\"true\"> ");
			out.println("  <PARAM NAME=\"compressionquality\" VALUE=\"60\"> ");
			out.println("  <PARAM NAME=\"bgcolor\" VALUE=\"B8C5CC\"> ");
			out.println("</APPLET>");
			out.println("</BODY>");
			out.println("</HTML>");

		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * Streams the frame file or the family icon; when getMovieThumbnail returns null, it only
	 * logs. IOExceptions are printed and not rethrown.
	 */
	private void writeMovieThumbnail(String format, Asset asset,String frame, HttpServletResponse res){
		try{
			try (InputStream fis = getMovieThumbnail(asset,format,frame)) {
				if (fis == null) {
					logger.warn("No default thumbnail found for asset {} of file type {}", asset.getAssetId(), asset.getFileTypeLabel());
				} else {
					IOUtils.copy(fis, res.getOutputStream());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private InputStream getMovieThumbnail(Asset asset, String format, String frame) throws FileNotFoundException {
		String fileName = getFramePath(asset, format, frame);
		// Uses the frame file when Assets.exists reports it; otherwise the family icon from
		// FileFormatIcons, which may be null and is checked by the caller.
		return Assets.exists(fileName) ? new FileInputStream(fileName) : FileFormatIcons.getIcon(asset.getFamily().getName());
	}

	/**
	 * Example: real path "/data/a/clip.jpg" with frame "3" gives "/data/a/clip_3.jpg"; frame "0"
	 * or a null real path returns the real path unchanged.
	 */
	private String getFramePath(Asset asset, String format, String frame) {
		String fileName = asset.getRealPath(format);
		if(fileName!=null && !frame.equals("0")) {
			String framePath = FilenameUtils.removeExtension(fileName) + "_" + frame + "." + FilenameUtils.getExtension(fileName);
			// The frame path is used only if it normalizes into the same directory as the base
			// file; a frame value that resolves elsewhere falls back to the base file.
			if (isInSameFolder(fileName, framePath)) {
				fileName = framePath;
			}
		}
		return fileName;
	}

	private boolean isInSameFolder(String fileName, String framePath) {
		// Both paths are made absolute and normalized before comparing parents; a root-level file
		// has a null parent and yields false.
		Path folder = Paths.get(fileName).toAbsolutePath().normalize().getParent();
		Path candidate = Paths.get(framePath).toAbsolutePath().normalize();
		return folder != null && folder.equals(candidate.getParent());
	}

	private void writeQuickThumbnail(Asset asset, HttpServletResponse res){
		try {
			String fileName = asset.getAssetId() + ".jpg";
			// "quick" is appended directly to the repository setting, so the setting needs a
			// trailing separator for quick to be a subfolder.
			String repository = RM.getString("FormOperations", "repository")+ "quick" + File.separator;
			File thumb = new File(repository, fileName);

			// A missing <assetId>.jpg quick thumbnail falls back to asset.write with format "9".
			if (thumb.exists()) {
				try(FileInputStream fis = new FileInputStream(thumb)) {
					IOUtils.copy(fis, res.getOutputStream());
				}
				res.getOutputStream().flush();
			} else {
				asset.write(res.getOutputStream(), "9");
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
