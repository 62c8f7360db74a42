/*
 * Receives one uploaded file per multipart POST and stores it under the upload directory, in a
 * folder named after the logged-in user. The request is parsed first, because the file name can
 * come from the query or from the file item itself. The path is worked out next, and the stored
 * name is written back to the client before every "file" item is streamed to disk.
 */
package se.c2.web.upload;

import com.google.inject.Singleton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.Normalizer;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.engine.Engine;
import se.c2.util.resources.RM;
import se.c2.web.util.Utilities;

/**
 * File upload servlet.
 * <p>
 * Instead of storing the whole file in memory, just an {@link InputStream} is
 * used and piped to a file.
 */
@Singleton
public class UploadServlet extends HttpServlet {

    private static final Logger logger = LoggerFactory
            .getLogger(UploadServlet.class);
    private static final String FILE_FIELD_NAME = "file";

    /**
     * The output stream is closed by try-with-resources, and the input stream is closed in the
     * finally block, so both are released even when the copy fails.
     */
    private void receiveFile(FileItem item, File path) throws IOException {
        final InputStream inputStream = item.getInputStream();
        try (final OutputStream outputStream = new FileOutputStream(path)) {

            logger.info("File uploading currently " + item);

            IOUtils.copy(inputStream, outputStream);
            outputStream.flush();
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    /** The name in the query (fileName), else the name the browser gave the first file item. */
    private String getFileName(HttpServletRequest request, List<FileItem> items) {
        String fileName = request.getParameter("fileName");
        for (FileItem item : items) {
            if (fileName == null && item.getFieldName().equals(FILE_FIELD_NAME)) {
                fileName = item.getName();
            }
        }
        return fileName;
    }

    private File getPath(HttpServletRequest request, String fileName) {
        // Resources for the client are registered before "UploadDirectory" is read from the
        // Settings properties.
        RM.register(Utilities.getClientName(getServletContext()
                .getRealPath("")));

        final Engine engine = (Engine) request.getSession().getAttribute(
                "engine");
        final String uploadDirectory = RM.getString("Settings",
                "UploadDirectory");
        final File incomingForUser = new File(uploadDirectory,
                engine.getUserName());
        // mkdirs also creates any missing parent directories for a user's first upload.
        if (!incomingForUser.exists()) {
            incomingForUser.mkdirs();
        }
        // Only the plain file name is used, so the file stays in the user's directory.
        return new File(incomingForUser, new File(Normalizer.normalize(
                fileName, Normalizer.Form.NFC)).getName());
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // Without an "engine" session attribute, the request is refused with 403 before any body
        // is parsed.
        if (request.getSession().getAttribute("engine") == null) {
            response.sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }
        try {
            logger.info("File upload requested.");
            // With the factory's default settings, small items stay in memory and larger ones go
            // to temporary files.
            final DiskFileItemFactory diskFileItemFactory = new DiskFileItemFactory();
            final ServletFileUpload servletFileUpload = new ServletFileUpload(
                    diskFileItemFactory);

            final List<FileItem> items = servletFileUpload.parseRequest(request);

            // The name is taken from the parsed items, so parsing must happen before the path is
            // built.
            final File path = getPath(request, getFileName(request, items));

            logger.info("Files uploading to path: " + path);
            // The body sent back is only the final file name, and it is written before any content
            // is stored.
            response.getWriter().write(path.getName()); // Send the file name
                                                        // back

            for (FileItem item : items) {
                // Each "file" item opens the same path with FileOutputStream, which truncates the
                // file, so when several are sent the last one's content remains.
                if (item.getFieldName().equals(FILE_FIELD_NAME)) {
                    receiveFile(item, path);
                }
            }

            response.setStatus(HttpServletResponse.SC_OK);
            logger.info("File upload done.");
        } catch (FileUploadException fue) {
            // A parse failure becomes a ServletException, and the response body is left empty.
            throw new ServletException("Parsing file upload failed.", fue);
        }
    }
}
