/*
 * Holds the settings of one HTML link as plain strings plus an enabled flag, each read and written
 * through its own getter and setter with no checks. Each string field starts non-null (the texts,
 * action and window sizes as empty strings, the window flag as "no") and the link starts enabled,
 * so a new instance can be rendered before any setter runs.
 */
package se.c2.web.infoComponents;

/**
 * Simple bean representing the data present in a HTML link.
 */
public class Link {
    
    private String linkText = "";
    private String linkOverText  = "";
    private String linkAction = "";
    /**
     * Only the exact, case-sensitive value "yes" makes the link open a new window; any other
     * string, including "Yes", counts as no.
     */
    private String openWindow  = "no";
    private String windowHeight = "";
    private String windowWidth = "";
    private boolean isEnabled  = true;
    
    
    /**
     * Get the text
     * @return - link Text
     */
    public String getLinkText() {
        return linkText;
    }
    /**
     * 
     * @return - OverText
     */
    public String getLinkOverText() {
        return linkOverText;
    }
    /**
     * 
     * @return - Action
     */
    public String getLinkAction() {
        return linkAction;
    }
    
    public boolean getIsEnabled() {
        return isEnabled;
    }
    /**
     * sets the link text
     * @param linkText
     */
    public void setLinkText(final String linkText) {
        this.linkText = linkText;
    }
    /**
     * sets the link over text  
     * @param linkOverText
     */
    public void setLinkOverText(final String linkOverText) {
        this.linkOverText = linkOverText;
    }
    public void setLinkAction(final String linkAction) {
        this.linkAction = linkAction;
    }
    public void setOpenWindow(final String openWindow) {
        // Passing null here makes both window checks below throw a NullPointerException, since
        // they call equals on this field.
        this.openWindow = openWindow;
    }
    
    public boolean isOpenWindow() {
        return openWindow.equals("yes");
    }
    
    /**
     * Gives the same answer as isOpenWindow.
     */
    public boolean openWindow() {
        return openWindow.equals("yes");
    }
    
    public String getWindowHeight() {
        return windowHeight;
    }
    
    public void setWindowHeight(final String height) {
        this.windowHeight = height;
    }
    
    public String getWindowWidth() {
        return windowWidth;
    }
    
    public void setWindowWidth(final String width) {
        this.windowWidth = width;
    }
    
    public void setIsEnabled(final boolean b) {
        this.isEnabled  = b;
    }
    
}
