package se.c2.web.tags;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.jsp.tagext.TagSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class Link allows for managing JSP tag. This tag allows for displaying
 * a link on the screen which allows for making javascript request 
 * to underlying java layer.
 * 
 */
public class Link extends TagSupport {

	private static final Logger logger = LoggerFactory.getLogger(Link.class
			.getName());

	private String statusText = "";
	private String linkText = "";
	private String handler = "";
	private String style = "link";

	private String action = "";
	private String value = "";
	private String linkVar = "";

	private String whoToCall = "";

	/**
	 * Define the name with which we are goanna to access the javascript object
	 * that let us managing the display.
	 */
	public void setLinkVar(String newVar) {
		this.linkVar = newVar;
	}

	/** Define the text which will be displayed on the page. */
	public void setLinkText(String newText) {
		this.linkText = newText;
	}

	/**
	 * Define the script function which will handle the HTTP operation when the
	 * link is activated.
	 */
	public void setHandler(String newHandler) {
		this.handler = newHandler;
	}

	/**
	 * Define the style which will be used when the link is built.
	 */
	public void setStyle(String newStyle) {
		this.style = newStyle;
	}

	/**
	 * Define the servlet which will receive the HTTP request to process an
	 * operation.
	 */
	public void setAction(String newAction) {
		this.action = newAction;
	}

	/** Define the value selected for the form. */
	public void setValue(String value) {
		this.value = value;
	}

	/** Define the text of the message which will be shown in the status bar. */
	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}

	/**
	 * Define the callback which should be called when this link is activated.
	 */
	public void setWhoToCall(String whoToCall) {
		this.whoToCall = whoToCall;
	}

	/**
	 * Build the link and associate to the page properties and operations which
	 * will let process the link event (interactive).
	 */
	public int doStartTag() {
		try {

			pageContext.getOut().flush();
			PrintWriter out = pageContext.getResponse()
					.getWriter();

			try {

				String varLink = "link" + linkVar + "Controller";

				build(varLink, linkText, statusText, style, handler, action, value,
						whoToCall, out);

				registerPOperCallback(varLink, whoToCall, out);

			} finally {
				out.flush();
			}
		} catch (IOException ioe) {
			logger.debug("Error when is creating a link tag in doStartTag method."
					+ ioe);
		}
		return SKIP_BODY;
	}

	/**
	 * Write the HTML and JavaScript code.
	 */
	public void build(String linkVar, String linkText, String statusText,
			String lkStyle, String handler, String actionName, String value, String whoToCall,
			PrintWriter out) {

		StringBuffer auxString = new StringBuffer();

		auxString.append("<a class=\"" + lkStyle + "\" href=\"JavaScript:");
		auxString.append(linkVar);
		auxString.append(".onClick();\" onMouseOver=\"{status ='");
		auxString.append(statusText);
		auxString.append("';return true;}\">");
		auxString.append(linkText);
		auxString.append("</a>");

		out.println(auxString);
		
		buildInstance(linkVar, actionName, handler, statusText, value, out);
	}

	/**
	 * Write the JavaScript code for managing the link.
	 */
	public void buildInstance(String varName, String actionName,
			String handler, String statusText, String value,
			PrintWriter out) {

		out.println("    <script language=\"JavaScript\">");
		out.println("     var " + varName + " = new LinkController(\""
				+ actionName + "\",\"" + handler + "\",\"" + statusText + "\",\"" + value + "\");");
		out.println("    </script>");

	}

	/**
	 * Generate the code of the JavaScript for the method which will be call it
	 * when an HTTP request from the link was done.
	 */
	public void registerPOperCallback(String varName, String whoToCall,
			PrintWriter out) {

		out.println("    <script language=\"JavaScript\">");
		out.println("     " + varName + ".registerPOperCallback(" + whoToCall
				+ ");");
		out.println("    </script>");
	}
}
