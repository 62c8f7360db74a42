/*
 * Servlet front for the selection actions. A POST runs the action chosen from its path info and
 * then answers exactly as a GET does. Each successful call therefore returns the active
 * selection's asset ids as a bracketed list and leaves the list and its size in the session.
 * Requests without an engine in the session get 403.
 */
package se.c2.selection;

import com.google.common.base.Joiner;
import com.google.inject.Singleton;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import se.c2.business.selection.Selection;
import se.c2.engine.Engine;

@Singleton
public class Selections extends HttpServlet
{
    private static final long serialVersionUID = 1L;

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        if (request.getSession().getAttribute("engine") == null)
        {
            response.sendError(HttpServletResponse.SC_FORBIDDEN);
        }
        else
        {
            try
            {
                SelectionRequest selectionRequest = new SelectionRequest(request.getPathInfo());
                selectionRequest.execute(request, response);

                doGet(request, response);
            }
            catch (RuntimeException ex)
            {
                // Covers an unknown path and an out-of-range id, and also a null path info, which
                // makes Pattern.matcher throw. All of these become a 500 after the trace is
                // printed.
                ex.printStackTrace();
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        }
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        Engine engine = (Engine) request.getSession().getAttribute("engine");

        if (engine == null)
        {
            response.sendError(HttpServletResponse.SC_FORBIDDEN);
        }
        else
        {
            // Always reads the engine's active selection, even when the action edited a
            // Publication from the navigation context.
            Selection selection = engine.getActiveSelection();

            List<Integer> assets = selection.getAssetIds();

            request.getSession().setAttribute("selectionAssets", assets);
            // The size is stored as a string; for example, three ids give "3".
            request.getSession().setAttribute("selSize", String.valueOf(assets.size()));

            // For example, ids 3, 7 and 12 give [3,7,12], and an empty selection gives [].
            response.getWriter().write("[" + Joiner.on(",").join(assets) + "]");
        }
    }
}
