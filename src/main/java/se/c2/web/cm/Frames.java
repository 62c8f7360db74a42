/*
 * Constants naming JavaScript frame objects and frame-reference expressions used by the web layer.
 * The reference strings are JavaScript paths from the top window; TREE_FRAME_REF is the same
 * expression as CENTRAL_FRAME_REF, the central frame nested in the left frame.
 */
package se.c2.web.cm;

/**
 * This class holds names of frames objects in JavaScript
 */
public class Frames {
	public static final String RIGHT_FRAME_CONTROLLER = "rightFrameController";
	public static final String LEFT_FRAME_CONTROLLER = "leftFrameController";
	public static final String SELECTION_PROXY_CONTROL = "selectionProxyControl";
	public static final String TREE_FRAME = "treeFrame";
	
	public static final String LEFT_FRAME_REF = "top.frames['leftFrame']";
	public static final String CENTRAL_FRAME_REF = LEFT_FRAME_REF + ".frames['centralFrame']";
	public static final String TREE_FRAME_REF = CENTRAL_FRAME_REF;
	public static final String RIGHT_FRAME_REF = "top.frames['rightFrame']";
	
	public static final String COMM_FRAME_REF = "top.frames['commFrame']";
	
	public static final String SELECTION_PROXY ="top.selectionProxy";
}
