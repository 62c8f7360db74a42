package se.c2.web.tags;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.util.resources.RM;
import se.c2.web.beans.Images;

/**
 * This tag creates a GUI button joining two images that are alternate when a
 * mouse over action is on.
 * 
 */
public class Button3 extends TagSupport {

	private static final Logger logger = LoggerFactory.getLogger(Button3.class
			.getName());

	private String name = "";
	private String handler = "";
	private String action = "";
	private String statusBtn = "";
	private String whoToCall = "";
	private String instanceName = "";
	private String statusText = "";
	private boolean displaySelected = false;

	private String width = "";
	private String height = "";

	private String defaultImage = "";
	private String overImage = "";
	private String selectedImage = "";

	// Images file properties
	private static final String propFile = "GUI_Buttons";

	private String varName = "";

	private String imgTagName = "";

	/** Defines the name of the button. */
	public void setName(String name) {
		this.name = name;
	}
	
	/** Defines the default image for the button. */
	public void setDefaultImage(String defaultImage) {
		this.defaultImage = defaultImage;
	}

	/** Defines the image of the button when the mouse is over the image. */
	public void setOverImage(String overImage) {
		this.overImage = overImage;
	}
	
	/** Defines the image of the button when it is selected. */
	public void setSelectedImage(String selectedImage) {
		this.selectedImage = selectedImage;
	}
	
	/** Defines the script handler of the button. */
	public void setHandler(String handler) {
		this.handler = handler;
	}

	/** Defines the widget that should be called when submit button is used. */
	public void setAction(String action) {
		this.action = action;
	}
	
	/**
	 * Defines the callback that should be registered for the button.
	 */
	public void setWhoToCall(String whoToCall) {
		this.whoToCall = whoToCall;
	}

	/**
	 * Defines if the button will be blocked or will be in enabled state.
	 */
	public void setStatusBtn(String statusBtn) {
		this.statusBtn = statusBtn;
	}
	
	/**
	 * Defines the image width.
	 */
	public void setWidth(String width) {
		if (width != null) {
			this.width = width;
		}
	}
	
	/**
	 * Defines the image height.
	 */
	public void setHeight(String height) {
		if (height != null) {
			this.height = height;
		}
	}

	/**
	 * Defines if are displayed the image associated with the button when it is
	 * selected (false) or the image associated when the mouse is over
	 */
	public void setDisplaySelected(String selected) {
		if (selected.equals("true")) {
			this.displaySelected = true;
		}
	}
	
	/** Defines the name of the base object. */
	public void setInstanceName(String name) {
		this.instanceName = name;
	}

	/**
	 * Defines the status text that should be displayed when the mouse is over
	 * the button.
	 */
	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}

	/**
	 * Renders the img tag and creates the variable needed which contains the
	 * button properties and with which it will be operated.
	 */
	public int doStartTag() {
		try {

			varName = instanceName + name + "Controller";
			JspWriter jspOut = pageContext.getOut();
			jspOut.flush();

			PrintWriter out = pageContext.getResponse()
					.getWriter();

			if ((instanceName != null) && !instanceName.isEmpty()) {

				String handlerAux = handler;
				String statusTextAux = statusText;
				String defaultImageAux = defaultImage;
				String overImageAux = overImage;

				if (defaultImageAux.isEmpty()) {
					defaultImageAux = getDefaultImage(name);
				}
				if (overImageAux.isEmpty()) {
					overImageAux = getImageOver(name);
				}
				if (statusTextAux.isEmpty()) {
					statusTextAux = getStatusText(name);
				}

				buildMultipleInstances(instanceName, name, defaultImageAux,
						overImageAux, statusTextAux, handlerAux, statusBtn,
						action, out);
			} else {
				if ((handler != null) && !handler.isEmpty()) {
					build(name, statusBtn, handler, action, out);
				} else {
					build(name, statusBtn, "", action, out);
				}
			}

			registerGenericButtonCallback(varName, whoToCall, out);
		} catch (IOException ioe) {
			logger.debug("Error when is creating a button tag in doStartTag method."
					+ ioe);
		}

		return SKIP_BODY;
	}

	/**
	 * Returns the image property associated with a button.
	 */
	public static String getImage(String buttonName, String type) {

		String image = RM.getString(propFile, buttonName);
		String tail = "";
		int idx = image.indexOf('.');
		if (idx != -1) {
			tail = image.substring(idx); // tail ".gif"  
			image = image.substring(0, idx); // image "Cancel"
		}

		image = image + type + tail;
		image = getImgPath(image);
		return image;
	}

	/**
	 * Returns the image property associated with a button.
	 */
	public String getDefaultImage(String buttonName) {

		return getImage(buttonName, "");
	}

	/**
	 * Returns the image property associated with a button.
	 */
	public String getImageOver(String buttonName) {

		return getImage(buttonName, "Over");
	}

	/**
	 * Reads the image width of the button from the properties file.
	 */
	private void getWidthFromFile(String buttonName) {

		String widthImage = RM.getString(propFile, buttonName + "Width");
		if (!widthImage.isEmpty()) {
			setWidth(widthImage);
		}
	}

	/**
	 * Reads the image height of the button from the properties file.
	 */
	private void getHeightFromFile(String buttonName) {
		String heightImage = RM.getString(propFile, buttonName + "Height");
		if (!heightImage.isEmpty()) {
			setHeight(heightImage);
		}
	}

	/**
	 * Return the status text that will be displayed.
	 */
	public static String getStatusText(String buttonName) {

		return RM.getString(propFile, (buttonName + "Status"));
	}

	/**
	 * Returns a valid URL path for the image in parameters.
	 */
	public static String getImgPath(String fileName) {

		return Images.getImgPath(fileName);
	}

	/**
	 * Convert the parameter width in a string with a valid format for HTML.
	 */
	private String getHTMLWidth() {
		
		if (!width.isEmpty()) {
			return " width = \"" + width + "\" ";
		}
		return width;
	}

	/**
	 * Convert the parameter height in a string with a valid format for HTML.
	 */
	private String getHTMLHeight() {
		
		if (!height.isEmpty()) {
			return " height = \"" + height + "\" ";
		}
		return height;
	}
	
	/**
	 * Alignment of the button image.
	 */
	private final String align = "";

	/**
	 * Convert the parameter align in a string with a valid format for HTML.
	 */
	private String getHTMLAlign() {

		if (!this.align.isEmpty()) {
			return " align = \"" + this.align + "\" ";
		}
		return this.align;
	}
	
	/**
	 * Constructs and prints the HTML tags requires and it generates the
	 * JavaScript code needs for the correct functionality.
	 */
	public void build(String buttonName, String enable, String handler,
			String actionName, PrintWriter out) {

		varName = instanceName + buttonName + "Controller";
		imgTagName = instanceName + buttonName;

		final boolean onClickDisable = true;

		String defaultImage = getDefaultImage(buttonName);
		String overImage = getImageOver(buttonName);
		String statusText = getStatusText(buttonName);

		getHeightFromFile(buttonName);
		getWidthFromFile(buttonName);

		displayHTMLButton(defaultImage, overImage, statusText, enable, handler,
				actionName, onClickDisable, out);
	}

	/**
	 * Constructs and prints the HTML tags requires and it generates the
	 * JavaScript code needs for the correct functionality.
	 */
	public void buildMultipleInstances(String instanceName, String buttonName,
			String defaultImage, String overImage, String statusText,
			String handler, String enable, String actionName, PrintWriter out) {

		imgTagName = instanceName + buttonName;

		final boolean onClickDisable = false;
		displayHTMLButton(defaultImage, overImage, statusText, enable, handler,
				actionName, onClickDisable, out);
	}

	/**
	 * Writes the script code needed for the correct button functionality.
	 */
	public void writeController(String varName, String imageName,
			String actionName, String handler, String status,
			String statusText, String defaultImage, String overImage,
			boolean onClickBlock, PrintWriter out) {

		out.print("<script language=\"JavaScript\">");
		if (overImage.isEmpty()) {
			out.print("var " + varName + " = new Button(document." + imageName
					+ ",\"" + actionName + "\",\"" + handler + "\",\"" + status
					+ "\",\"" + statusText + "\",\"" + defaultImage + "\",\""
					+ overImage + "\"," + onClickBlock + ");");
		} else {
			out.print("var " + varName + " = new Button(document." + imageName
					+ ",\"" + actionName + "\",\"" + handler + "\",\"" + status
					+ "\",\"" + statusText + "\", \"" + defaultImage + "\",\""
					+ overImage + "\"," + onClickBlock + ");");
		}
		out.print("</script>");

	}

	/**
	 * Writes a line to define which method should be called when this button is
	 * activated.
	 */
	public void registerGenericButtonCallback(String myName, String whoToCall,
			PrintWriter out) {

		out.print("<script language=javascript>");
		out.print("" + myName + ".callBack(" + whoToCall + ");");
		out.print("</script>");

	}

	/**
	 * Writes the HTML code that will be displayed for the button
	 */
	private void displayHTMLButton(String defaultImage, String overImage,
			String statusText, String status, String handler,
			String actionName, boolean onClickDisable, PrintWriter out) {

		out.print("<a href=\"JavaScript:");
		out.print(varName);
		out.print(".onClick();\" onMouseOut=\"");

		out.print(varName);
		out.print(".onMouseOut();");
		out.print(varName);
		out.print(".displayStatus('');return true;\"");

		out.print(" onMouseOver =\"");
		if (!overImage.isEmpty()) {
			out.print(varName);
			out.print(".onMouseOver();");
		}
		out.print(varName);
		out.print(".displayStatus(");

		out.print(varName + ".statusText");
		out.print(");return true\">");

		out.print("<img name=\"" + (imgTagName + "Img")
				+ "\" border=\"0\" src=\"");
		if (status.equals("enabled")) {
			if (!displaySelected) {
				out.print(defaultImage);
			} else {
				out.print(overImage);
			}
		} else if (status.equals("disabled")) {
			out.print(overImage);
		} else if (status.equals("selected") || status.equals("blocked")) {
			out.print(overImage);
		}
		out.print("\"");
		out.print(getHTMLWidth());
		out.print(getHTMLHeight());
		out.print(getHTMLAlign());
		out.print(" title=\"" + statusText + "\"");
		out.print(" ALT=\"" + statusText + "\">");

		out.print("</a>");

		writeController(varName, (imgTagName + "Img"), actionName, handler,
				status, statusText, defaultImage, overImage, onClickDisable,
				out);

	}
}
