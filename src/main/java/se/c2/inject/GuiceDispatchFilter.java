/*
 * Wraps each request that passes through the filter so that any RequestDispatcher obtained from it
 * is a delegating dispatcher around the container's own one. Only the forward path changes the
 * request the target sees. The include path hands the request on untouched. The filter keeps no
 * fields and does nothing in init or destroy, so all its work happens per call inside doFilter.
 */
package se.c2.inject;

import com.google.inject.Singleton;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

@Singleton
public class GuiceDispatchFilter implements Filter {

    @Override
    public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain)
            throws IOException, ServletException {
        // The casts assume an HTTP container; a non-HTTP request or response would fail here with
        // ClassCastException.
        HttpServletRequest request = (HttpServletRequest)req;
        HttpServletResponse response = (HttpServletResponse)resp;
        
        // Only getRequestDispatcher is overridden, so every other call on the wrapper still
        // reaches the original request.
        HttpServletRequestWrapper requestWrapped = new HttpServletRequestWrapper(request){
          public RequestDispatcher getRequestDispatcher(String path){
             // The container's dispatcher for the same path is captured once, and both forward and
             // include delegate to it.
             final RequestDispatcher guiceDispatcher = super.getRequestDispatcher(path);
             RequestDispatcher delegatorDispatcher = new RequestDispatcher(){
                @Override
                public void forward(ServletRequest req, ServletResponse resp)
                        throws ServletException, IOException {
                    // Forwarded requests see the dispatch path as URI and servlet path,
                    // an empty context path, and fall back to attributes for missing parameters
                    guiceDispatcher.forward(
                            new javax.servlet.http.HttpServletRequestWrapper((HttpServletRequest)req){
                                public String getRequestURI(){
                                       return path;
                                }
                                public String getServletPath(){
                                    return path;
                                }
                                public String getParameter(String name){
                                    String value = super.getParameter(name);
                                    // A parameter only falls back to an attribute when the real
                                    // parameter is absent, and the attribute is turned into text
                                    // with toString. For example, an Integer attribute 5 under
                                    // "page" makes getParameter("page") return "5".
                                    if (value == null && getAttribute(name) != null){
                                      value = getAttribute(name).toString();
                                    }
                                    return value;
                                }
                                public String getContextPath(){
                                    String contextPath = "";
                                    return contextPath;
                                }

                                
                                
                            },resp
                    );
                }
                @Override
                public void include(ServletRequest req, ServletResponse resp)
                        throws ServletException, IOException {
                     // The included resource gets the request exactly as passed in, without the
                     // rewritten URI, servlet path or context path that forward applies.
                     guiceDispatcher.include(req, resp);
                }
            };
            return delegatorDispatcher;
          }
        };
        // Only the request is replaced by the wrapper; the response goes down the chain unchanged.
        chain.doFilter(requestWrapped, response);
    }
    

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        
    }

    @Override
    public void destroy() {

    }
}
