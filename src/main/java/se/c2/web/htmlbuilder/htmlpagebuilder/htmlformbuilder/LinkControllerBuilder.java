package se.c2.web.htmlbuilder.htmlpagebuilder.htmlformbuilder;

import java.io.PrintWriter;

/**
 *
 * This class builds the java script needed for the linkcontroller.
 */
@Deprecated
public class LinkControllerBuilder {
    
    
    /**
     * Constructs the linkController class
     * 
     * 
     * @param out the writer the script is written to
     */
    
    
    @Deprecated
    public static void buildClass(PrintWriter out){
        
        
        // Must be written once per page before any buildInstance or registerPOperCallback output,
        // because those scripts call LinkController and its methods defined here.
        out.println("<script language=\"JavaScript\">");
        out.println("// LinkController Class"         );
        out.println(""                                 );
        // Uses this.image and this.overImage, which the constructor never sets; the page must
        // assign both to the instance before a mouse-over fires.
        out.println("function LC_onMouseOver(){"      );
        out.println("\t\tthis.image.src = this.overImage.src;"      );
        out.println("\t\tstatus=this.statusText;"   );
        out.println("}"                              );
        out.println("function LC_onMouseOut(){"      );
        out.println("\t\tstatus = \" \";"                 );
        out.println("}"                              );
        // The callback receives handler, actionName and linkValue, in that order.
        out.println("function LC_onClick(){"         );
        out.println("\t\tthis.pOperCallback.performOperation(this.handler,this.actionName,this.linkValue);");          
        out.println("}"                              );
        out.println("function LC_registerPOperCallback(aCallback){"                                  );
        out.println("\tthis.pOperCallback = aCallback;"                                                                  );
        out.println("}"                                 );
        out.println(""                                 );
        out.println("// LinkController constructor"    );
        out.println(""                                 );
        out.println("function LinkController(actionName,handler,statusText,value){" );
        out.println("\tthis.actionName = actionName;" );
        out.println("\tthis.handler = handler;"          );
        out.println("\tthis.statusText = statusText;" );
        out.println("\tthis.linkValue = value;"       );
        // Stays an empty string until registerPOperCallback runs, so a click before registration
        // has no performOperation to call.
        out.println("\tthis.pOperCallback =\"\";"    );
        out.println("\tthis.onMouseOver = LC_onMouseOver;" );
        out.println("\tthis.onMouseOut = LC_onMouseOut;");
        // Event handlers are plain functions assigned per instance, so "this" refers to the
        // LinkController only when called as its method.
        out.println("\tthis.onClick = LC_onClick;"       );
        
        out.println("\tthis.registerPOperCallback = LC_registerPOperCallback;");
        
        out.println("}"                                );
        out.println("// LinkController End"           );
        out.println("</script>");
    }
    
    /**
     * Creates one instance of the LinkController
     * 
     * @param varName Variable name
     * @param actionName The name used to distinguish which link was pressed
     * @param handler The handler passed on to the callback when the link is clicked
     * @param statusText The text that will be presented in the browser's status bar when hovering over a link
     * @param value The value passed on to the callback when the link is clicked
     * @param out PrintWriter
     */
    
    @Deprecated
    public void buildInstance(String varName, String actionName, String handler, String statusText, 
    String value, PrintWriter out){
        
        out.println("    <script language=\"JavaScript\">");
        // Each argument is placed as given inside a double-quoted script string, so it must not
        // contain a double quote, backslash or line break. varName is written as a bare variable
        // name.
        out.println("     var " + varName + " = new LinkController(\"" + actionName + "\",\"" + handler + "\",\"" +  statusText +  "\",\"" + value + "\");");
        out.println("    </script>");
    }
    
    /**
     * 
     * Creates the javascript that registers a callback on a LinkController.
     * 
     * @param myName The name of the LinkController object
     * @param whoToCall The name of the callback object
     * @param out PrintWriter
     */
    @Deprecated
    public void registerPOperCallback(String myName, String whoToCall, PrintWriter out){
        out.println("    <script language=\"JavaScript\">");
        // Both names are written as raw script expressions; whoToCall must name an object with a
        // performOperation(handler, actionName, value) method.
        out.println("     "+ myName + ".registerPOperCallback(" + whoToCall + ");");
        out.println("    </script>");
    }
    
}
