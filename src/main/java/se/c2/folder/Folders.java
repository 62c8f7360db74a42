/*
 * Servlet for folder requests. A POST needs an "engine" in the HTTP session, or it gets 403. It
 * strips the context and servlet paths from the request URI, runs the matching folder action, and
 * then answers through doGet, which writes an empty JSON array. Any RuntimeException on the way is
 * printed and turned into a 500 response.
 */
package se.c2.folder;

import com.google.inject.Singleton;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import se.c2.engine.Engine;

@Singleton
public class Folders extends HttpServlet {

    private static final long serialVersionUID = 1L;

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        if (request.getSession().getAttribute("engine") == null) {
            response.sendError(HttpServletResponse.SC_FORBIDDEN);
        } else {

            try {
                // still encoded: AddFolderAction decodes the name and description once
                FolderRequest folderRequest = new FolderRequest(
                        request.getRequestURI().substring(request.getContextPath().length() + request.getServletPath().length()));
                folderRequest.execute(request, response);

                // After a successful action, the reply is always doGet's "[]"; the action's
                // results are only in the session and the request.
                doGet(request, response);
            } catch (RuntimeException ex) {
                // Both a path that matches no action and an exception thrown by an action end
                // here.
                ex.printStackTrace();
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        }
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        Engine engine = (Engine) request.getSession().getAttribute("engine");
        if (engine == null) {
            response.sendError(HttpServletResponse.SC_FORBIDDEN);
        } else {
            // Writes a fixed empty JSON array whenever an engine is present.
            response.getWriter().write("[]");
        }
    }
}
