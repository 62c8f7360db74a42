/*
 * Stores the raw POST body as a file inside the web application's root directory. The target path
 * is the query string minus its first five characters, resolved to a canonical path. Anything
 * outside the root, under WEB-INF or META-INF, or ending in a JSP-style extension is refused. The
 * body is then copied either by its declared length or up to end of stream. Each outcome is
 * reported as one plain text line in the response, not as an HTTP status.
 */
package se.c2.web.imaging.actions;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ZoomifyPostServlet extends HttpServlet {

    public void doPost(final HttpServletRequest req, final HttpServletResponse resp)
        throws ServletException, IOException {
        resp.setContentType("text/html");
        final PrintWriter out = new PrintWriter(resp.getOutputStream());
        final String queryString = req.getQueryString();
        // At least six characters are needed so that one path character remains after the five
        // that are stripped; for example "file=a" gives "a".
        if(queryString == null || queryString.length() < 6) {
            out.println("Zoomify POST Servlet - Specify file= on URL and POST file contents."
                + "This servlet is meant to work with Flash's sendAndLoad command.");
            out.flush();
            return;
        }

        // Strip the leading "file=" from the query string
        final String filePath = queryString.substring(5, queryString.length());

        DataOutputStream dataOut;
        try {
            final File file = new File(req.getRealPath(filePath));
            final String root = new File(req.getRealPath("/")).getCanonicalPath();
            final String target = file.getCanonicalPath().toLowerCase();
            // The root test uses the case-preserving canonical path, while the WEB-INF, META-INF
            // and extension tests use the lower-cased copy, so "Web-Inf/x" and "page.JSP" are
            // refused too. Because a separator is appended to the root, the root directory itself
            // is also refused.
            if(!file.getCanonicalPath().startsWith(root + File.separator)
                || target.startsWith((root + File.separator + "web-inf").toLowerCase())
                || target.startsWith((root + File.separator + "meta-inf").toLowerCase())
                || target.matches(".*\\.(jsp|jspf|jspx|xsp)")) {
                out.println("Couldn't open destination file - " + filePath);
                out.flush();
                return;
            }
            // This creates or truncates the file. A FileNotFoundException, for example from a
            // missing parent directory, gives the same message as a refused path.
            final FileOutputStream fileOut = new FileOutputStream(file);
            dataOut = new DataOutputStream(fileOut);
        } catch(final FileNotFoundException e) {
            out.println("Couldn't open destination file - " + filePath);
            out.flush();
            return;
        }

        ServletInputStream in;
        try {
            in = req.getInputStream();
        } catch(final IOException e) {
            out.println("Couldn't get input stream!");
            out.flush();
            // The output file is already open here, so this and each later failure close it before
            // returning; the file may be left empty or partly written.
            dataOut.close();
            return;
        }

        int bytesAvailable;
        try {
            bytesAvailable = req.getContentLength();
        } catch(final Exception e) {
            out.println("Couldn't get bytes available!");
            out.flush();
            dataOut.close();
            return;
        }

        try {
            // getContentLength returns -1 when the request declares no length.
            if (bytesAvailable < 0) {
                // Length not declared: read until the end of the stream
                in.transferTo(dataOut);
            } else {
                // The whole body is held in memory, in an array sized by the declared length.
                final byte[] theBytes = new byte[bytesAvailable];
                // A single read may return fewer bytes than requested
                int bytesRead = 0;
                // The loop ends early if the stream ends; for example, with 1000 bytes declared
                // and the stream ending at 600, only the 600 bytes read are written.
                while (bytesRead < bytesAvailable) {
                    final int count = in.read(theBytes, bytesRead, bytesAvailable - bytesRead);
                    if (count < 0) {
                        break;
                    }
                    bytesRead += count;
                }
                dataOut.write(theBytes, 0, bytesRead);
            }
        } catch(final IOException e) {
            out.println("Couldn't get bytes of file!");
            out.flush();
            dataOut.close();
            return;
        }
        dataOut.flush();
        dataOut.close();
        final String errorMessage = "File saved to server successfully";

        out.println(errorMessage);
        out.flush();
    }
}
