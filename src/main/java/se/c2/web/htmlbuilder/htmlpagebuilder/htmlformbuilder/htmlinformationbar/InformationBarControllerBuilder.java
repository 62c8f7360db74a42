/*
 * Writes a script block that creates a JavaScript InformationBarController variable, sized from
 * InformationBar resources keyed by the variable name, e.g. "bar" reads "bar.width" and
 * "bar.height".
 */
package se.c2.web.htmlbuilder.htmlpagebuilder.htmlformbuilder.htmlinformationbar;

import java.io.PrintWriter;

import se.c2.util.resources.RM;

@Deprecated
public class InformationBarControllerBuilder {
	
	@Deprecated
	public void buildInstance(String varControllerName,PrintWriter out) {
		String width = RM.getString("InformationBar", varControllerName + ".width");
		String height = RM.getString("InformationBar", varControllerName + ".height");
		out.println("<script language=\"JavaScript\">");
		out.println("var " + varControllerName + " = new InformationBarController('" + width + "','" + height + "');");
		out.println("</script>");
	}	
	
}
