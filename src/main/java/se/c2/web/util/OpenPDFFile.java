/*
 * Servlet that streams a PDF from the application's docs folder for the current language, handling
 * GET the same way as POST. A request is served only if it already has an HTTP session holding an
 * "engine" attribute; otherwise it gets 403. Client name and session id are registered with RM
 * before the file path is built from RM's application path and language. A missing file yields
 * 404, and other I/O or session errors yield 500 while the response is still uncommitted.
 */
package se.c2.web.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

import javax.inject.Singleton;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.IOUtils;

import se.c2.engine.Engine;
import se.c2.exceptions.user.FatalSessionException;
import se.c2.util.resources.RM;

@Singleton
public class OpenPDFFile extends HttpServlet {
	
	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		doPost(req, res);
	}
	
	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		HttpSession existingSession = req.getSession(false);
		// getSession(false) keeps a new session from being created for a request that has none.
		if (existingSession == null || existingSession.getAttribute("engine") == null) {
			res.sendError(HttpServletResponse.SC_FORBIDDEN);
			return;
		}
		try {
			// Registration runs before getPath, so RM has the client and session id set when the
			// path reads its language and application path.
			register(req);
			try (FileInputStream fis = new FileInputStream(getPath(req));
					OutputStream os = res.getOutputStream()) {
				res.setContentType("application/pdf");
				IOUtils.copy(fis, os);
				os.flush();
			}
		} catch (IOException | FatalSessionException ioe) {
			ioe.printStackTrace();
			// Once bytes have been sent the status can no longer change, so an error is reported
			// only before commit.
			if (!res.isCommitted()) {
				res.sendError(ioe instanceof FileNotFoundException
						? HttpServletResponse.SC_NOT_FOUND
						: HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}
	}
	
	private String getPath(HttpServletRequest req) {
		
		String path = req.getPathInfo();
		
		// get the filename
		String fileName = path.substring(path.lastIndexOf('/') + 1);
		// Any dot counts as an extension: "/x/guide" becomes "guide.pdf", while "/x/notes.txt" is
		// kept as is.
		int idxOf = fileName.indexOf('.');
		
		if (idxOf == -1) {
			fileName += ".pdf";
		}
		
		String relativePath = "docs" + RM.SEPARATOR + RM.getLanguage() + RM.SEPARATOR + fileName;
		String location = RM.getApplicationPath() + RM.SEPARATOR + relativePath;
		return location;
	}
	
	private void register(HttpServletRequest req) {
		HttpSession httpSession = req.getSession();
		// The engine attribute was checked as non-null in doPost before this call.
		Engine engine = (Engine) httpSession.getAttribute("engine");
		RM.register(Utilities.getClientName(getServletContext().getRealPath("")));
		RM.setSessionId(engine.getSessionId());
	}
}
