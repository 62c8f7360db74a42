/*
 * Serves bucket frames for both GET and POST. After checking that the session holds an engine, it
 * registers the client and the session id with RM, picks a Bucket class by the instance parameter
 * and has it build the page. Reflection failures fall back to a plain Bucket, with the request
 * flagged errors=true.
 */
package se.c2.web.bucket;

import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Map;

import javax.inject.Singleton;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.engine.Engine;
import se.c2.util.resources.RM;
import se.c2.web.util.ServletManager;
import se.c2.web.util.Utilities;

@Singleton
public class BucketControl extends HttpServlet {
    private final Logger logger = LoggerFactory.getLogger(this.getClass().getName());
    String BUCKET_PROPERTIES_FILE = "Bucket";
    /**
     * Maps instance values to Bucket class names. For example, instance=categContainer builds
     * CategoriesContainer, while any value not listed here builds
     * se.c2.web.folder.FolderBucketBuilder.
     */
    private final Map<String, String> buckets = ImmutableMap.of(
            "ingredientsContainer", "coop.web.recipes.search.util.IngredientsContainer",
            "categContainer", "coop.web.recipes.admin.util.CategoriesContainer",
            "ingAdmContainer", "coop.web.recipes.admin.util.IngAdmContainer",
            "templatesContainer", "coop.web.templates.util.TemplatesContainer",
            "popUpFolderTreeMenu", "se.c2.web.folder.PopUpBucketBuilder"
    );
     /**
     * doGet delegates to doPost
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException {
        doPost(req, res);
    }

    /**
     * Builds the bucket selected by the 'instance' parameter
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException {

        ServletManager.cacheDisabled(req, res);
        res.setContentType("text/html");
        logger.debug("Bucket user header set");
        try {
            // getSession creates a session if none exists. One with no engine attribute is refused.
            Engine engine = (Engine) req.getSession().getAttribute("engine");
            if (engine == null) {
                // A session without an engine gets a 403 before RM is touched or any page is
                // written.
                res.sendError(HttpServletResponse.SC_FORBIDDEN);
                return;
            }
            String session_id = engine.getSessionId();

            // The session id is set on RM only here, ahead of build, which reads its settings
            // through RM.
            RM.register(Utilities.getClientName(getServletContext().getRealPath("")));
            RM.setSessionId(session_id);
            String classStr = req.getParameter("instance");
            if (classStr != null) {
                String className = buckets.containsKey(classStr) ?
                        buckets.get(classStr) : "se.c2.web.folder.FolderBucketBuilder";
                // asSubclass makes a loaded class that is not a Bucket fail with
                // ClassCastException instead of being instantiated.
                Class<? extends Bucket> c = Class.forName(className).asSubclass(Bucket.class);
                Bucket instance = c.newInstance();
                instance.build(req, res);
            } else {
                // A missing instance parameter builds the base Bucket, which writes no subclass
                // script.
                logger.debug("The 'class' key is null");
                Bucket b = new Bucket();
                b.build(req, res);
            }
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
            req.setAttribute("errors", "true");
            Bucket b = new Bucket();
            b.build(req, res);
        }
    }
}
