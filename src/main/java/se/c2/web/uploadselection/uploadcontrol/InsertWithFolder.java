package se.c2.web.uploadselection.uploadcontrol;

import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.business.upload.UploadFacade;
import se.c2.web.uploadselection.FileInfo;

/**
 * This doInsert is a separate overload. The insertFiles inherited from Insert never reaches it, so
 * it must be called directly.
 */
public class InsertWithFolder extends Insert {

	private static final Logger logger = LoggerFactory.getLogger(InsertWithFolder.class.getName());

	public void doInsert(ServletRequest request, UploadFacade uploadFacade,
			List<FileInfo> filesToInsert) {
		Map<String,String[]> currentParameters = (Map<String, String[]> )request.getAttribute("currentParameters");
		HttpServletRequest req = (HttpServletRequest)request;
		String path = (String) req.getAttribute("path");
		// Copied into the HTTP session even when null.
		req.getSession().setAttribute("path", path);
		logger.debug("InsertWithFolder:doInsert() [Path] : " + path);
		if (path != null) {
			// The map from the "currentParameters" attribute must be mutable. This replaces any
			// earlier "path" entry.
			currentParameters.put("path", new String[] {path});
		}
		try {
				uploadFacade.insertFilesWithFolders(filesToInsert,currentParameters);
		} catch (Exception err) {
			err.printStackTrace();
		}
	}
}
