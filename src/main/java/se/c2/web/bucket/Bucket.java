/*
 * Writes the HTML page for a hidden bucket frame: no-cache headers, an optional script that calls
 * displayResults on the frame named by the whoToCall parameter, and an empty form. Subclasses add
 * script through two hooks, one written before the body and one just after the body tag opens.
 * setOnLoad sets the body's onLoad code and must be called before build to take effect.
 */
package se.c2.web.bucket;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.util.resources.RM;

/**
 * Base class for buckets: small hidden frames which send or receive data
 * to/from the other frames in the background. Subclasses add their own
 * javascript through the writeJavascript hooks.
 */
public class Bucket {
    /**
     * Written into the body onLoad attribute followed by a semicolon, so the empty default gives
     * onLoad=";", which does nothing.
     */
    private String onLoad = "";
    private static final Logger log = LoggerFactory.getLogger(Bucket.class.getName());
	/**
	 * Prints the bucket page. The <script></script> tag contains the calls
	 * back to the frame named by the 'whoToCall' parameter.
	 */
    public void build(HttpServletRequest req, HttpServletResponse res) {

    	// Drops the leading slash of the context path, so a context path of /shop registers client
    	// shop.
    	String client = req.getContextPath().substring(1);
        RM.register(client);

        String topFrame = RM.getString("Settings", "topFrame");

        res.setHeader("Cache-Control", "no-store");
        res.addHeader("Cache-Control", "no-cache");
        res.setHeader("Pragma", "no-cache");
        String headerText = req.getHeader("User-Agent");
        // Only requests whose User-Agent contains MSIE also get Expires set to 0, and their
        // User-Agent is echoed back as a response header.
        if ((headerText != null) && (headerText.contains("MSIE"))) {
            res.setHeader("Expires", "0");
            res.setHeader("User-Agent", headerText);
        }
        res.setContentType("text/html");
        try (PrintWriter out = res.getWriter();){
            out.println("<html>");
            out.println("<head>");
            out.println("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />");
            out.println("</head>");
            writeJavascriptBeforeBody(req, out);
            out.println("   <body onLoad=\"" + this.onLoad + ";\">");
            writeJavascript(req, out);

            String whoToCall = req.getParameter("whoToCall");

            log.debug("Bucket.build ...");
            Integer childCreatedId = (Integer) req.getAttribute("childId");
            log.debug(" **** childCreatedId: " + childCreatedId);
            // whoToCall is written into javascript, so only plain identifiers are accepted
            if ((whoToCall != null) && (!whoToCall.trim().isEmpty()) && whoToCall.matches("[\\w$.]+")) {
                out.println("<script language=\"Javascript\">");
                // Prefers the centralFrame of top.browserController when that object is present.
                // Otherwise it falls back to the leftFrame under the frame expression read from
                // the Settings key topFrame.
                out.println("if((top.browserController != null)&&(top.browserController != 'undefined')){");
                out.println("    if(top.browserController.centralFrame." + whoToCall + " != null){");
                out.println("        top.browserController.centralFrame." + whoToCall
                        + ".displayResults();");
                out.println("    }");
                
                out.println("}else{");
                out.println("    if(" + topFrame + ".leftFrame." + whoToCall + " != null){");
                out.println("        " + topFrame + ".leftFrame." + whoToCall
                        + ".displayResults();");
                out.println("    }");
                out.println("}");
                
                out.println("</script>");
            }

            /* -------------------- Printing this 'bucket' ---------------------*/

            out.println("   <form name=\"bucketForm\" method=\"POST\">");
            // These hidden fields and the multi-select are written empty, and nothing in build
            // fills them.
            out.println("	<input type=\"hidden\" name=\"ActionName\">");
            out.println("   <input type=\"hidden\" name=\"whoToCall\">");
            out.println("   <input type=\"hidden\" name=\"instance\">");
            out.println("	<input type=\"hidden\" name=\"PAGE_ID\">");
            out.println("	<select name=\"bucketSelect\" multiple>");
            out.println("	</select>");
            out.println("	</form>");
            out.println("   </body>");
            out.println("</html>");
        } catch (IOException e) {
            // On a write failure the request is only flagged with errors=true. The
            // try-with-resources closes the writer either way.
            req.setAttribute("errors", "true");
            e.printStackTrace();
        }
    }

    /*	-------------------- Various JS builders ---------------------	*/

    protected void writeJavascriptBeforeBody(HttpServletRequest req, PrintWriter out) {
        // for subclasses
    }

    protected void writeJavascript(HttpServletRequest req, PrintWriter out) {
        // for subclasses
    }

    /*	--------------------		Setters			---------------------	*/

    public void setOnLoad(String ol) {
        this.onLoad = ol;
    }
}
