package se.c2.web.imaging.actions;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import javax.inject.Singleton;
import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.util.resources.RM;
import se.c2.web.imaging.ZoomifyHTTPRequestHandler;
import se.c2.web.util.Utilities;

/**
 * This is the main Servlet that gets called by the Zoomify client.
 * <p>
 * It handles 2 types of request:
 * <ul>
 * <li>Header requests (request type 1 or 2)</li>
 * <li>Tile requests (request type 0) - the bytes of an individual tile</li>
 * </ul>
 * Once the request has been ascertained then the {@link ZoomifyHTTPRequestHandler}
 * is called to handle the request.
 */
@Singleton
public class ZoomifyServlet extends HttpServlet implements SingleThreadModel {

	private static final long serialVersionUID = 8767355282667662030L;
	private static final int MAX_RETRY_COUNT = 1000;
	
	private static final Logger logger = LoggerFactory.getLogger(ZoomifyServlet.class);

    // =============================================================
    // Public Methods
    // =============================================================
	
	public void doPost(final HttpServletRequest request, final HttpServletResponse response) 
		throws ServletException, IOException {
		doGet(request,  response);
		
		return;
	}
	
	/**
	 * Get the request and code what to do, by passing information on to the
	 * {@link ZoomifyHTTPRequestHandler}.
	 * <p>
	 * This is called when the Zoomify client requests header information or an
	 * individual tile.
	 */
	public void doGet(final HttpServletRequest request, final HttpServletResponse response) 
		throws ServletException, IOException {
		RM.register(Utilities.getClientName(getServletContext().getRealPath("")));
		
		try {
			response.setContentType("text/plain");
			
			// Fetch the location of previously made zoomify output
			String folderRoot = RM.getString("ImagePump", "OutputDir");
			
			// Retry fetching the value from the resource manager until one is found
			for (int retry = 0; retry < MAX_RETRY_COUNT; retry++) {
				RM.register(Utilities.getClientName(getServletContext().getRealPath("")));
				folderRoot = RM.getString("ImagePump", "OutputDir", "", "en");
				if (folderRoot != null && !folderRoot.isEmpty()) {
					break;
				}
			}
				   
            if (folderRoot == null || folderRoot.trim().isEmpty()) {
            	throw new ServletException("Could not get property value for ImagePump.OutputDir");	
            }
            
		    final String remotePath = request.getParameter("file");
		    final String decodedPath = getDecodedPath(remotePath, folderRoot);          
		    final String localPath = getLocalPath(remotePath, folderRoot);    
		    if (!new File(localPath).getCanonicalPath().startsWith(new File(folderRoot).getCanonicalPath() + File.separator)) {
		    	throw new ServletException("Invalid file path");
		    }
		    
		    logger.debug("folderRoot: {}, remotePath: {}, decodedPath: {}, localPath: {}.", 
		    		new Object[]{folderRoot, remotePath, decodedPath, localPath});
		    
            // get the begin, type and end, if they are available
            final long begin = Integer.valueOf(request.getParameter("begin") != null 
            		? request.getParameter("begin") 
            		: "0"	);

            final long type = Integer.valueOf(request.getParameter("requestType") != null 
            		? request.getParameter("requestType") 
            		: "0");

            final long end = Integer.valueOf(request.getParameter("end") != null 
            		? request.getParameter("end") 
            		: "0"	);
            
            final int headerSize = Integer.valueOf(request.getParameter("head") != null
            		? request.getParameter("head") 
            		: "0");

            if(end - begin < 0) {
                throw new Exception("The end byte must be greater than the begin byte");
            }

            // Use our ZoomifyHTTPRequestHandler to do the work
            final ZoomifyHTTPRequestHandler requestHandler = new ZoomifyHTTPRequestHandler();
            requestHandler.setIsServlet(true);

            if(type == 0) {
                final byte[] theBytes = requestHandler.handleTileRequest(localPath, begin, end, headerSize);

                if(theBytes == null) {
                    throw new ServletException("" + requestHandler.getErrorMessage());
                }

                // The request was OK then write the bytes that we got
                // back from the request handler to the output stream
                try (final OutputStream streamOut = response.getOutputStream()) {
                	response.setContentType("image/jpeg");
                	response.setContentLength(theBytes.length);
                	writeStreamedReply(streamOut, theBytes); 
                }
            } else if(type == 1 || type == 2) {
                final String theString = requestHandler.handleHeaderRequest(decodedPath, localPath, begin, end, type);
                response.setContentLength(theString.length());
                response.getWriter().write(theString);
            } else {
                throw new ServletException("" + requestHandler.getErrorMessage());
            }
		} catch(final Exception e) {
			response.setContentType("text/plain");
			logger.error("Exception: ", e);
			if (!response.isCommitted()) {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}
	}

    // =============================================================
    // Private Methods
    // =============================================================

    /**
     * Returns the path of the requested file under the output folder.
     */ 
	private String getDecodedPath(final String remotePath, final String folderRoot)
        throws Exception{ 

        if (remotePath != null) {
            return folderRoot + File.separator + remotePath;
        } else {
            throw new Exception("You must specify a file path");
        }
    }

    /**
     * Returns the local path of the requested file under the output folder.
     */ 
    private String getLocalPath(final String remotePath, final String folderRoot)
        throws Exception {
        return folderRoot + File.separator + remotePath;
    }

    private void writeStreamedReply (final OutputStream out, final byte[] bytes) {
        try {
            out.write(bytes);
            out.flush();
            out.close();
        } catch(final IOException e) {
            e.printStackTrace();
        }
    }

}
