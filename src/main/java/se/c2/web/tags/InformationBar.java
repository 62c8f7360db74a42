package se.c2.web.tags;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.engine.Engine;
import se.c2.util.resources.RM;
import se.c2.web.htmlbuilder.htmlpagebuilder.htmlformbuilder.htmlinformationbar.InformationBarControllerBuilder;
import se.c2.web.util.JspPath;

/**
 * This allows the developers the creation of an information bar, similar to
 * that used for error management, but based on sessions (application).
 * 
 */
public class InformationBar extends TagSupport {
	private static final Logger logger = LoggerFactory
			.getLogger(InformationBar.class.getName());
	
	private String pageOrNo = "";
	private String description = "";
	private InformationBarControllerBuilder infoController = new InformationBarControllerBuilder();
	
	// Information bar file properties
	private String propFile = "InformationBar";

	/** Defines the information bar name object. */
	public void setDescription(String newDesc) {
		description = newDesc;
	}

	/** Defines if the page variant of the information bar is used ("1"). */
	public void setPageOrNo(String newPageOrNo) {
		pageOrNo = newPageOrNo;
	}

	/**
	 * Defines the operations of controller object for a specified message.
	 */
	public int doStartTag() {
		try {
			{
				// The page's writer stays open; what it holds goes out before this tag's output.
				JspWriter jspOut = pageContext.getOut();
				jspOut.flush();
				PrintWriter out = pageContext.getResponse()
						.getWriter();

				HttpSession session = pageContext.getSession();
				Engine engine = (Engine) session.getAttribute("engine");
		
				// Includes the JavaScript builder file.
				if (engine != null) {
					out
							.println("<SCRIPT LANGUAGE=\"JavaScript\" SRC='"
									+ (JspPath.getJSPath("BuildClassNoLang.js",
											"javascript"))
									+ "' TYPE=\"text/javascript\"  CHARSET=\"iso-8859-1\"></script>");
				} else {
					out
							.println("<SCRIPT LANGUAGE=\"JavaScript\" SRC='"
									+ (JspPath.getJSPath("BuildClassLang.js",
											"javascript"))
									+ "' TYPE=\"text/javascript\"  CHARSET=\"iso-8859-1\"></script>");
				}

				int brakes = 0;
				if (pageOrNo.equals("1")) {
					displayPageInformationBar(description, brakes, out);
				} else {
					displayInformationBar(description, out);
				}
				
				if (engine == null) {
					String lang = pageContext.getRequest().getParameter(
							"language");
					if (lang == null) {
						lang = RM.getString("Settings", "defaultLanguage");
					}
					setLanguage(description, lang, out);
				}
			}
		} catch (IOException ioe) {
			logger.debug("Error when is creating a InfomationBar tag in doStartTag method."
					+ ioe);
		}

		return SKIP_BODY;

	}

	/**
	 * Writes the HTML code for display the information bar on a specified page.
	 */
	public void displayInfoBar(String label, PrintWriter out) {

		if (!hideInformationBar(label)) {
			String color = RM.getString(propFile, label + ".colorBar");
			if (color.isEmpty()) {
				color = "#FFFFFF";
			}
			String message = RM.getString(propFile, label + ".messageBar");
			String leftSpace = RM.getString(propFile, label + ".leftSpace");
			String size = RM.getString(propFile, label + ".size");

			buildInstance(label, out);

			out
					.println("<TABLE name=\"InformationBar\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" align=\"left\">");
			out.println(" <TR valign=\"middle\">");
			int lSpace = 0;
			if (!leftSpace.isEmpty()) {
				lSpace = new Integer(leftSpace).intValue();
				out
						.println("  <TD bgcolor=\"" + color + "\" width=\""
								+ leftSpace + "\"></TD>");
			}

			out.println("   <TD bgcolor=\"" + color
					+ "\" align=\"left\" width=\"" + size + "\">");
			out.println("&nbsp;" + message);

			out.println("   </TD>");
			out.println(" </TR>");
			out.println("</TABLE>");

		}
	}

	/**
	 * Writes the HTML code for displaying the information bar.
	 */
	public void displayPageInformationBar(String label, int brakes,
			PrintWriter out) {

		int space = brakes;
		String brAux = RM.getString(propFile, label + ".downSpace");
		if (!brAux.isEmpty()) {
			space = Integer.parseInt(brAux);
		}

		displayInfoBar(label, out);

		if (!hideInformationBar(label)) {

			for (; space > 0; space--) {
				out.println("<br>");
			}
		}
	}

	/**
	 * It builds the information bar displays on the screen messages showed by
	 * other nodes (applicative levels).
	 * 
	 * @param out
	 *            The <code>PrintWriter</code> object associated with the
	 *            jspWriter for dispatch messages to generated HTML code.
	 */
	public void displayInformationBar(String label, PrintWriter out) {

		if (!hideInformationBar(label)) {
			String color = RM.getString(propFile, label + ".colorBar");
			if (color.isEmpty()) {
				color = "#FFFFFF";
			}
			String message = RM.getString(propFile, label + ".messageBar");
			String leftSpace = RM.getString(propFile, label + ".leftSpace")
					.trim();
			String rightSpace = RM.getString(propFile, label + ".rightSpace")
					.trim();

			infoController.buildInstance(label, out);

			out
					.println("<TABLE name=\"InformationBar\" border=\"0\" width=\"100%\" cellspacing=\"0\" cellpadding=\"0\">");
			out.println(" <TR valign=\"middle\">");

			int lSpace = 0;
			int rSpace = 0;

			if (!leftSpace.isEmpty()) {
				lSpace = new Integer(leftSpace).intValue();
				out
						.println("  <TD bgcolor=\""
								+ color
								+ "\" width=\""
								+ leftSpace
								+ "%\">&nbsp;</TD>");
			}

			if (!rightSpace.isEmpty()) {
				rSpace = new Integer(rightSpace).intValue();
			}
			int widthMsg = 100 - lSpace - 10 - rSpace;

			out.println("   <TD bgcolor=\"" + color
					+ "\" align=\"left\" width=\"" + (widthMsg) + "%\">");
			out.println("&nbsp;" + message);
			out.println("   </TD>");

			out.println(" <TD width=\"" + rSpace + "%\">&nbsp;</TD>");
			out.println(" </TR>");
			out.println("</TABLE>");
		}
	}

	/**
	 * It verifies if the information bar displays is hiding or not for
	 * specified label.
	 */
	private boolean hideInformationBar(String label) {
		boolean hide = false;

		String hideAllInfoBar = RM.getString(propFile, "hideAll");
		hideAllInfoBar = hideAllInfoBar.trim();

		if (hideAllInfoBar.equals("yes")) {
			hide = true;
		} else {
			String hideInfoBar = RM.getString(propFile, label + ".hide");
			if (!hideInfoBar.isEmpty()) {
				hideInfoBar = hideInfoBar.trim();

				if (hideInfoBar.equals("yes")) {
					hide = true;
				}
			}
		}
		return hide;
	}

	/**
	 * Add to the document in execution the communication functionality between
	 * the JavaScript layer and the Java layer.
	 * 
	 * @param out
	 *            The <code>PrintWriter</code> object associated with the
	 *            jspWriter for dispatch messages to generated HTML code.
	 */
	public void buildInstance(String varControllerName, PrintWriter out) {

		String width = RM.getString("InformationBar", varControllerName
				+ ".width");
		String height = RM.getString("InformationBar", varControllerName
				+ ".height");

		out.println("<script language=\"JavaScript\">");
		out.println("var " + varControllerName
				+ " = new InformationBarController('" + width + "','" + height
				+ "');");
		out.println("</script>");
	}

	/**
	 * Add to the document in execution the language code needed.
	 * 
	 * @param out
	 *            The <code>PrintWriter</code> object associated with the
	 *            jspWriter for dispatch messages to generated HTML code.
	 */
	public void setLanguage(String varControllerName, String lang,
			PrintWriter out) {

		out.println("<script language=\"JavaScript\">");
		out.println(varControllerName + ".setLanguage('"
				+ escapeJavaScriptString(lang) + "');");
		out.println("</script>");
	}

	/**
	 * Encodes a value for use inside a quoted JavaScript string literal.
	 */
	private static String escapeJavaScriptString(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (char c : value.toCharArray()) {
			if ((c < 128 && Character.isLetterOrDigit(c)) || c == '-'
					|| c == '_' || c == '.') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

}
