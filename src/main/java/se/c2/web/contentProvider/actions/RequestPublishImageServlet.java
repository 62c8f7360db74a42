/*
 * Servlet that streams a quick image file from the repository's quick folder, addressed by a path
 * of the form /{orderLink}/{filename}. It resolves both the folder and the file to canonical
 * paths. It answers 404 when the file falls outside the folder or is missing, and 500 on other I/O
 * errors.
 */
package se.c2.web.contentProvider.actions;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.StringTokenizer;

import javax.inject.Singleton;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.util.resources.RM;
import se.c2.web.util.Utilities;

/**
 * A servlet serving the quick images used in mails.
 * 
 */
@Singleton
public class RequestPublishImageServlet extends HttpServlet {
	
	private static final Logger logger = LoggerFactory.getLogger(RequestPublishImageServlet.class);
	/**
	 * @see HttpServlet#doGet(HttpServletRequest, HttpServletResponse) 
	 * 
	 * The path info has the form /{orderLink}/{filename}, where filename is the
	 * quick image to download, i.e., 65948209581.jpg 
	 */
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		try {
			// register the client resources
			RM.register(Utilities.getClientName(this.getServletContext().getRealPath("")));
			// Throws IllegalArgumentException unless the path has exactly two segments. That
			// exception is not caught by the IOException handler below.
			ImageParameters parameters = new ImageParameters(req.getPathInfo());
			String quickWebImagesPath = RM.getString("FormOperations", "repository") + "quick" + File.separator;
			String quickImageFilePath = quickWebImagesPath + parameters.getFilename();
			logger.debug("Trying to download quick image " + quickImageFilePath);
			File quickImagesDir = new File(quickWebImagesPath).getCanonicalFile();
			File quickImageFile = new File(quickImageFilePath).getCanonicalFile();
			// Path.startsWith compares whole name elements. A filename of ".." resolves to the
			// repository folder itself, which is not inside quick, so the request gets 404.
			if (!quickImageFile.toPath().startsWith(quickImagesDir.toPath())) {
				logger.warn("Quick image path outside of quick folder: " + quickImageFilePath);
				resp.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			sendFile(quickImageFile.getPath(), resp);
		} catch (IOException e) {
			logger.error("Error sending file with pathInfo " + req.getPathInfo(), e);
			// Once bytes have been streamed the response is committed, and no error status can be
			// sent.
			if (!resp.isCommitted()) {
				resp.sendError(e instanceof FileNotFoundException ? HttpServletResponse.SC_NOT_FOUND
						: HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}
	}
	
	/**
	 * Copies the file in 1024-byte chunks. The input stream is closed by try-with-resources; the
	 * response stream is left open.
	 */
	private void sendFile(String filePath, HttpServletResponse resp) throws IOException {
		try (BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(filePath));) {
			OutputStream outputStream = resp.getOutputStream();
			byte[] buffer = new byte[1024];
			int readCount;
			while ((readCount = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, readCount);
			}
		}		
	}
	
	static class ImageParameters {
		private String orderLink;
		private String filename;

		public ImageParameters(String pathInfo) {
			parseQueryString(pathInfo);
		}	
		private void  parseQueryString(String pathInfo) {
			// Empty tokens are skipped, so "/abc/123.jpg" and "abc//123.jpg" both give orderLink
			// "abc" and filename "123.jpg".
			StringTokenizer tokenizer = new StringTokenizer(pathInfo,"/");
			if (tokenizer.countTokens()!=2) {
				throw new IllegalArgumentException("Error, queryString " + pathInfo+ "does not contain exactly three parameters");
			}

			orderLink = tokenizer.nextToken();
			filename = tokenizer.nextToken();
		}
		public String getOrderLink() {
			return orderLink;
		}
		public String getFilename() {
			return filename;
		}
		@Override
		public String toString() {
			return "ImageParameters [filename=" + filename + ", orderLink="	+ orderLink + "]";
		}
	}

}
