/*
 * Moves selected assets on a separate thread by calling Insert.moveFiles with a request whose
 * parameters were copied when the thread was set up.
 */
package se.c2.web.uploadselection.uploadcontrol;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class MoveThread extends Thread {

    private HttpServletRequest request = null;

    /** Keeps a copy of the parameters, as the thread runs when the request no longer holds them. */
    public void setServletRequest(HttpServletRequest req) {
        // The wrapper answers parameter lookups from this copy, while other calls such as
        // getAttribute still go to the wrapped request.
        final Map<String, String[]> parameters = new HashMap<>(req.getParameterMap());
        this.request = new HttpServletRequestWrapper(req) {
            @Override
            public String getParameter(String name) {
                String[] values = parameters.get(name);
                // For a parameter with several values, the first one is returned, as a servlet
                // request does.
                return values == null ? null : values[0];
            }

            @Override
            public String[] getParameterValues(String name) {
                return parameters.get(name);
            }

            @Override
            public Enumeration<String> getParameterNames() {
                return Collections.enumeration(parameters.keySet());
            }
        };
    }
    
    @Override
    public void run() {
    	Insert.moveFiles(this.request);
    }

}
