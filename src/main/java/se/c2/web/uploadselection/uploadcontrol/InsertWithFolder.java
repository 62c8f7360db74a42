/*
 * Inserts files together with their folder structure through UploadFacade.insertFilesWithFolders.
 * The session is either looked up from Session.getSession() or comes with a facade and request
 * supplied by the caller. Unlike the plain insert in Insert, failures are logged and rethrown as
 * RuntimeException, so callers see them.
 */
package se.c2.web.uploadselection.uploadcontrol;

import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.business.entity.user.Session;
import se.c2.business.upload.UploadFacade;
import se.c2.web.uploadselection.FileInfo;

/**
 * Inserts the files with their folders: insertFilesWithFolders for a thread, doInsert with the request.
 */
public class InsertWithFolder extends Insert {

	private static final Logger logger = LoggerFactory.getLogger(InsertWithFolder.class.getName());

	/** The request-free form of doInsert: the parameters carry the folder path. */
	void insertFilesWithFolders(Map<String, String[]> currentParameters, List<FileInfo> filesToInsert) {
		// A failed session lookup is caught here too and rethrown in the same way.
		try {
			new UploadFacade(Session.getSession()).insertFilesWithFolders(filesToInsert, currentParameters);
		} catch (Exception err) {
			logger.error("InsertWithFolder:insertFilesWithFolders() failed", err);
			throw new RuntimeException("Inserting files with folders failed", err);
		}
	}

	public void doInsert(ServletRequest request, UploadFacade uploadFacade,
			List<FileInfo> filesToInsert) {
		// The request must carry a currentParameters attribute, and that map is changed in place
		// when a path is present.
		Map<String,String[]> currentParameters = (Map<String, String[]> )request.getAttribute("currentParameters");
		HttpServletRequest req = (HttpServletRequest)request;
		String path = (String) req.getAttribute("path");
		// The path is copied to the HTTP session even when null, which under the servlet API
		// removes that session attribute.
		req.getSession().setAttribute("path", path);
		logger.debug("InsertWithFolder:doInsert() [Path] : " + path);
		if (path != null) {
			currentParameters.put("path", new String[] {path});
		}
		try {
				uploadFacade.insertFilesWithFolders(filesToInsert,currentParameters);
		} catch (Exception err) {
			logger.error("InsertWithFolder:doInsert() failed", err);
			throw new RuntimeException("Inserting files with folders failed", err);
		}
	}
}
