/*
 * Streams one file from the order file repository (repository 21) to the client as an attachment.
 * The request path info must hold exactly three segments: order link, platform and file name.
 * OrderParameters splits these, and doGet joins them under the repository's absolute directory.
 * The joined path is canonicalized and must stay inside that directory before sendFile copies the
 * file to the response. An IOException anywhere in this chain is logged and turns into a 404 if
 * the response is still uncommitted.
 */
package se.c2.web.order.servlet;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.entity.filerepository.FileRepository;
import se.c2.util.resources.RM;
import se.c2.web.util.Utilities;

public class OrderDownloadServlet extends HttpServlet {
	
	private static final Logger logger = LoggerFactory.getLogger(OrderDownloadServlet.class);
	
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) 
		throws ServletException, IOException {
		
		try {
			// Runs on every request, before any other work, with the client name derived from the
			// web application's real path.
			RM.register(Utilities.getClientName(getServletContext().getRealPath("")));
			
			// Throws IllegalArgumentException unless the path info splits into exactly three
			// segments; that is not an IOException, so the handler below does not turn it into a
			// 404.
			OrderParameters parameters = new OrderParameters(req.getPathInfo());
				
			FileRepository fileRepository = AirportContext.context().getFileRepositoryManager().getFileRepository(21);
			String orderDir = fileRepository.getAbsoluteUNC();
			
			// Example: path info "/A12/web/pic.jpg" under repository directory D gives
			// D/A12/web/pic.jpg.
			String orderFilePath = 
					orderDir + File.separator + 
					parameters.getOrderLink() + File.separator + 
					parameters.getPlatform() + File.separator + 
					parameters.getFilename();
			logger.debug("Trying to download file " + orderFilePath );
			
			// path parts such as ".." must not lead outside the order directory
			String orderBase = new File(orderDir).getCanonicalPath() + File.separator;
			// The trailing separator in orderBase matters: without it, a sibling directory such as
			// "orders2" would pass a prefix test against "orders".
			if (!new File(orderFilePath).getCanonicalPath().startsWith(orderBase)) {
				throw new IOException("Requested file is outside the order directory: " + orderFilePath);
			}
			
			resp.setHeader("Content-Disposition", "attachment;filename=" + parameters.getFilename());
			// The content type comes from the container's MIME mapping for the file name's
			// extension.
			resp.setContentType(getServletContext().getMimeType(parameters.getFilename()));
			sendFile(orderFilePath, resp);
			
		} catch (IOException e) {
			logger.error("Error sending file with pathInfo " + req.getPathInfo(), e );
			// Once bytes have been sent, the status can no longer change, so only an uncommitted
			// response is reset. The reset also drops the headers set above before the 404 is
			// sent.
			if (!resp.isCommitted()) {
				resp.reset();
				resp.sendError(HttpServletResponse.SC_NOT_FOUND);
			}
		}
	}
	
	/**
	 * Copies the whole file into the response stream. Try-with-resources closes the file even when
	 * copying fails, while the response stream is left to the container.
	 */
	private void sendFile(String filePath, HttpServletResponse resp) throws IOException {
		try (BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(filePath))) {
			IOUtils.copy(inputStream,resp.getOutputStream());
		}
	}
	
	static class OrderParameters {
		
		private String orderLink;
		private String platform;
		private String filename;
	
		public OrderParameters(String pathInfo) {
			parseQueryString(pathInfo);
		}
		
		private void parseQueryString(String pathInfo) {
			// StringTokenizer skips empty tokens, so the leading slash is ignored and "/a//b/c"
			// yields the same three tokens as "/a/b/c".
			StringTokenizer tokenizer = new StringTokenizer(pathInfo,"/");
			
			if(tokenizer.countTokens() != 3){
				throw new IllegalArgumentException("Error, queryString " + pathInfo + "does not contain exactly three parameters");
			}
			
			orderLink = tokenizer.nextToken();
			platform = tokenizer.nextToken();
			filename = tokenizer.nextToken();
		}

		public String getOrderLink() {
			return orderLink;
		}
		
		public String getPlatform() {
			return platform;
		}
		
		public String getFilename() {
			return filename;
		}

		@Override
		public String toString() {
			return "OrderParameters [filename=" + filename + ", orderLink="
					+ orderLink + ", platform=" + platform + "]";
		}
		
		
	}

}
