/*
 * Streams one asset file in a requested format straight into the HTTP response. `process` reads
 * the asset id and format, loads the asset, and derives the file name for that format. MOVIE and
 * SOUND files are sent with their own MIME type and no `Content-Disposition`. Every other file is
 * sent as `application/octet-stream` with a browser-dependent attachment header. `sendResponse`
 * then writes the bytes, records download statistics, and calls the `doClientSpecific` hook, in
 * that order. `process` returns null when it has written the response.
 */
package se.c2.web.order.actions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.user.Session;
import se.c2.business.entity.user.User;
import se.c2.business.entity.user.selfidentifieduser.SelfIdentifiedUser;
import se.c2.business.entity.user.usersession.UserSession;
import se.c2.business.order.DownloadStatistics;
import se.c2.exceptions.ModuleException;
import se.c2.exceptions.publication.FatalPublicationException;
import se.c2.exceptions.search.SearchException;
import se.c2.util.file.MimeTypeMapper;
import se.c2.web.actions.EngineAction;

public class StreamDownload extends EngineAction {

	private static final Logger logger =  LoggerFactory.getLogger(StreamDownload.class.getName());	
	
	/**
	 * Stream download implementation that will place the downloaded file in the response stream.
	 */
	@Override
	public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request,
	  HttpServletResponse response) throws IOException, ServletException {
		try {
	  	logger.debug("Starting stream download...");
	  	Session session = Session.getSession();
	  	Integer assetId = new Integer(request.getParameter("assetId"));
	  	String format = getDownloadFormat(request);

	  	Asset asset = AirportContext.context().getAssetManager().getAsset(assetId);
	  	// The format-specific name drives both the family check below and the file name in the
	  	// download header.
	  	String assetName = asset.getCorrectName(format);
	  	
	  	logger.debug("Download " + asset.getAssetId() + " in format " + format);
	  	Map<Integer, String> assets = new HashMap<Integer, String>();
	    assets.put(assetId, format);
	    String message = "";
	    String family = MimeTypeMapper.toFamily(assetName);
	    
	    // The family is derived from the file name, so the format's extension decides whether the
	    // file is sent inline with its real MIME type.
	    if (family.equals("MOVIE") || family.equals("SOUND")) {	  	
	    	response.setContentType(MimeTypeMapper.toMimeType(assetName));
	    	sendResponse(asset, format, response, request, session, assetId, message);

	    	// Returning null tells Struts the response is already written, so no forward happens.
	    	return null;
	    }
	    
	    response.setContentType("application/octet-stream");
	    setResponseHeaderByBrowser(request, response, assetName);
	    sendResponse(asset, format, response, request, session, assetId, message);

	    return null;
		}
		catch (FatalPublicationException | SearchException e) {
			((ModuleException)e).printStackTrace();
			return mapping.findForward("fatalError");
		}
	}
	
	/**
	 * An `IOException` while writing the file skips both the statistics and the client hook,
	 * because they come after the write in the same try block.
	 */
	private void sendResponse(Asset asset, String format, HttpServletResponse response, 
		HttpServletRequest request, Session session, Integer assetId, String message) {
	  try {
	  	writeFileToResponseStream(asset, format, response);
	  	storeDownloadStatistics(request, session, assetId, format, message);
	  	doClientSpecific(request);
	  } catch (IOException e1) {
	  	e1.printStackTrace();
	  }
  }
	
	/**
	 * Override this method in subclasses to be able to do client specific stuff.
	 */
	protected void doClientSpecific(HttpServletRequest req) {
	}
	
	/**
	 * The format defaults to "5" only when the parameter is absent; an empty value is passed
	 * through unchanged.
	 */
	private String getDownloadFormat(HttpServletRequest request) {
	  String format = request.getParameter("format");
	
	  if (format == null) {
	  	format = "5";
	  }
	  return format;
	}

	/**
	 * UTF-8 URL encoding turns spaces into "+", which is replaced with "%20", so "my file.jpg"
	 * becomes "my%20file.jpg". If encoding fails, the raw name is used.
	 */
	private void setResponseHeaderByBrowser(HttpServletRequest request, HttpServletResponse response, String assetName) {
	  String headerText = request.getHeader("User-Agent");
	
	  // URL-encode the file name for the header
		String correctName = assetName;
		try {
			correctName = URLEncoder.encode(assetName, "utf-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
		}
	  // FIND BROWSER TYPE
	  if (headerText != null && headerText.contains("MSIE")) {
	  	logger.debug("MSIE detected");
	    response.setHeader("Expires", "0");
	    response.setHeader("User-Agent", headerText);
	    response.setHeader("Content-Transfer-Encoding", "binary");
	    response.setHeader("Content-Disposition", "attachment;fileName=" + correctName);
	  }
	  else {
	    logger.debug("Other browser detected.");
	    response.setHeader("Content-Disposition", "attachment;fileName=\"" + correctName +"\";");
	  }
  }
	/**
	 * Write the file to the response stream as a download.
	 *  
	 * @param asset
	 * @param format
	 * @param response
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	private void writeFileToResponseStream(Asset asset, String format, HttpServletResponse response)
    throws FileNotFoundException, IOException {
		/**
		 * According to the HTTP specification (RFC2616) content length must be declared in bytes,
		 * not characters. If the content type is anything other than text encoding is irrelevant here,
		 * thus <if>file.length() == input.available()</if>.
		 */
	  Long contentLength = new File(asset.getRealPath(format)).length();
	  // The header is set from the file's byte length on disk before any body bytes are written.
	  response.setHeader("Content-Length", String.valueOf(contentLength));
	  
	  try (FileInputStream fis = new FileInputStream(asset.getRealPath(format))) {
		  byte[] buffer = new byte[2048];
		  // Writes 2048-byte chunks while at least that many bytes are reported available, then
		  // writes the rest in one last read. For example, a 5000-byte file is sent as 2048, 2048
		  // and 904 bytes.
		  while (fis.available() >= 2048) {
		  	response.getOutputStream().write(buffer, 0, fis.read(buffer));
		  }
		  
		  if (fis.available() > 0) {
		  	// write only the remaining bytes of the last, partly filled buffer
		  	int remainder = fis.read(buffer);
		  	response.getOutputStream().write(buffer, 0, remainder);
		  }
	  }
	  response.getOutputStream().flush();
  }

	/**
	 * Looks up the self-identified user linked to the user session and returns that user's email
	 * when it is non-null. Otherwise it returns the email it was given.
	 */
	private String getEmailForSelfIdentifiedUser(UserSession usObject, String email) {
	  Map<String, String> params = new HashMap<String, String>();
	  params.put("id", usObject.getSelfIdentifiedUser());
	  SelfIdentifiedUser suObject = new SelfIdentifiedUser();
	  suObject = AirportContext.context().getSelfIdentifiedUserManager().retrieveUser(suObject, params);
	  if (suObject != null) {
	    if (suObject.getEmail() != null && !suObject.getEmail().equals(email)) {
	    	email = suObject.getEmail();
	    }
	  }
	
	  return email;
  }

	/**
	 * Finds the user session record whose id is the session's user session id. The result may be
	 * null.
	 */
	private UserSession getSelfIdentifiedUser(String userSession) {
	  Map<String, String> params;
	  UserSession usObject;
	  params = new HashMap<String, String>();
	  params.put("id", userSession);
	  usObject = new UserSession();
	  usObject = AirportContext.context().getUserSessionManager().retrieveUserSession(usObject, params);
	  return usObject;
  }

	private void storeDownloadStatistics(HttpServletRequest request, Session session, Integer assetId,
	  String format, String message) {
	
	  // The email starts from the request's `email` parameter, or "" if there is none. The account
	  // or self-identified lookup below can replace it.
	  String email = request.getParameter("email") != null ? request.getParameter("email") : "";
	
	  String login = null;
		String userSession = "";
	  
	  if (session != null) {
			User user = session.getUser();
	    login = user.getLogin();
	    userSession = session.getUserSessionID();
	    if (user.getSelfIdentifiedUser() == 1) {
	      UserSession usObject = getSelfIdentifiedUser(userSession);
	      if (usObject != null) {
	        email = getEmailForSelfIdentifiedUser(usObject, email);
	      }
	    }
	    else if (user.getEmail() != null && !user.getEmail().equals(email)) {
	    	email = user.getEmail();
	    }
		}
	
	  // store data about the clicks
	  // if we know who the user is, the download has in one or other way been successful!
	  if (login != null) {
	    DownloadStatistics ds;
	    if (email.length() == 0) {
	      ds = new DownloadStatistics(assetId.intValue(), format, message, login, userSession);
	    }
	    else {
	      ds = new DownloadStatistics(assetId.intValue(), format, message, login, userSession, email);
	    }
	    ds.store();
	  }
  }
	
}
