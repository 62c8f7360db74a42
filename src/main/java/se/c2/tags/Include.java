/*
 * Inside a JSP tag, flushes the page's buffered output, resolves jspFile through JspPath into a
 * dispatcher URL and includes that resource in the current response, then skips the tag body.
 * Failures are logged rather than rethrown, so the page keeps rendering without the included
 * content.
 */
package se.c2.tags;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.web.util.JspPath;

/**
 * Called within jsp pages to include files in that page.
 */
public class Include extends TagSupport
{
	private static final Logger logger = LoggerFactory.getLogger( Include.class.getName() );
	
	private String relativePath = "";
	private String myRelativePath = "";
	private String jspFile = "";
	
	public void setJspFile(String jFile)
	{
		jspFile = jFile;
	}

	@Deprecated
	public void setRelativePath(String rPath)
	{
		relativePath = rPath;
	}

    @Deprecated
	public void setMyRelativePath(String myPath)
	{
		myRelativePath = myPath;
	}
	
	@Override
	public int doStartTag()
	{
		try
		{
			// Flush pending page output before including
			JspWriter 		jspOut = pageContext.getOut();
			// Flushing first keeps the page's earlier output ahead of what the included resource
			// writes to the response.
			jspOut.flush();
			pageContext.getResponse().getWriter();
			
			String 				url;
			RequestDispatcher 	myDispatcher;
			try
			{
				url = JspPath.getJspPath( jspFile );
				
				// Get the correct dispatcher 
				myDispatcher = pageContext.getRequest().getRequestDispatcher(url);
				
				try
				{
					// Include the correct jsp file. 
            		myDispatcher.include(pageContext.getRequest(), pageContext.getResponse());
				}
				catch(IllegalStateException ise)
				{
					// Only this case logs the resolved url; the catches below log the deprecated
					// path fields instead.
					String includeError = "Error including: "+jspFile + "\n" + url + "\n";
  	   				logger.error(includeError, ise);
				}
            }
			catch (ServletException se)
			{
				// Both exception branches log the same four lines; relativePath and myRelativePath
				// are read nowhere else but these log lines.
				logger.error( "Error in Include::doStartTag { ", se);
				logger.error("relativePath = "+relativePath);
				logger.error("myRelativePath = "+myRelativePath);
				logger.error("jspFile = "+jspFile+" }");
			}
			catch (IOException se)
			{
				logger.error( "Error in Include::doStartTag { ", se);
				logger.error("relativePath = "+relativePath);
				logger.error("myRelativePath = "+myRelativePath);
				logger.error("jspFile = "+jspFile+" }");
			}
		}
		catch(IOException ioe)
		{
			logger.error( "Error in Include::doStartTag", ioe );
		}
		
		return SKIP_BODY;
	}

}
