/*
 * Serves a whole order as a zip download. doPost splits the path info into session id, order id,
 * platform and format, then registers RM for the client and session. Only when the session is
 * valid does it load the order, record monitoring data for it and hand the order path for the
 * requested platform to OrderFacade along with the response stream. Failures are mapped to HTTP
 * status codes through sendErrorIfPossible, and GET requests take the same path.
 */
package se.c2.web.order.ordercontrol;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Locale;

import javax.inject.Singleton;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.user.Session;
import se.c2.business.entity.user.role.Role;
import se.c2.business.monitoring.BusinessMonitor;
import se.c2.business.monitoring.WebMonitor;
import se.c2.business.order.Order;
import se.c2.business.order.OrderFacade;
import se.c2.business.util.ServletFacade;
import se.c2.engine.Engine;
import se.c2.exceptions.user.ExpiredSessionException;
import se.c2.exceptions.user.FatalSessionException;
import se.c2.monitoring.Monitor;
import se.c2.monitoring.MonitorEventProcessor;
import se.c2.util.resources.RM;
import se.c2.web.util.ServletManager;
import se.c2.web.util.Utilities;

/**
 * Handles downloads of entire orders
 */
@Singleton
public class DownloadOrderControl extends HttpServlet 
{ 
	private static final Logger logger = LoggerFactory.getLogger(DownloadOrderControl.class.getName());

	public void doGet (HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{
	  doPost(req, res);
	}  

	public void doPost (HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{     
	     String headerText = req.getHeader("User-Agent");
	     if (headerText != null && headerText.contains("MSIE")){
	         res.setHeader("Expires", "0");
	         res.setHeader("User-Agent", headerText);
	     }
	     
	     String toPlatform = "WIN";
	     if (headerText != null && headerText.contains("Mac"))
	    	 toPlatform = "MAC_N";
	     
	     res.setContentType("application/zip");
	     
	     Locale locale = new Locale("en", "English");
	     
	     Role role = null; 
		 try 
		 {		     			     
			 // The path info must look like /session/order/platform/format: /S1/42/2/orig gives
			 // sessionID S1, orderID 42, platform 2 and assetFormat orig. If a segment lacks its
			 // following slash, indexOf returns -1 and substring throws
			 // StringIndexOutOfBoundsException, which leaves doPost uncaught.
			 String urlPath = req.getPathInfo().substring( 1, req.getPathInfo().length() );		     
			 String sessionID = urlPath.substring(0, urlPath.indexOf('/'));		 		       		     
			     		     
			 urlPath = req.getPathInfo().substring( 1, req.getPathInfo().length() );		     
			 String orderPart = urlPath.substring(urlPath.indexOf('/')+1, urlPath.length() );		
			     		     
			 String orderID = orderPart.substring(0, orderPart.indexOf('/'));		     
		     String divider = orderPart.substring(orderPart.indexOf('/')+1, orderPart.length());		 		     	           		 
			 String platform = divider.substring(0, divider.indexOf('/'));		     
			 String assetFormat = divider.substring(divider.indexOf('/')+1, divider.length());		 		   		     
				    
			 RM.register(Utilities.getClientName(getServletContext().getRealPath(""))); 
			 RM.setSessionId(sessionID);
			 
			 Session session = Session.getSession();
			 
			 ServletFacade sFacade = new ServletFacade(session);
		        
			 // The web monitor is filled in here, and monitorOrder later completes it and hands it
			 // to MonitorEventProcessor.
			 Monitor.createMonitor(Utilities.getClientName(getServletContext().getRealPath("")));
			 WebMonitor wMonitor = Monitor.getWebMonitor();
			 wMonitor.setActionName("realDirectDownload.do");
			 wMonitor.setUserIP(req.getRemoteHost());
			 wMonitor.setUserAgent(req.getHeader("User-Agent"));
			       
			 // When sessionIsValid returns false, nothing is written, and the client receives an
			 // empty response with the zip content type.
			 if(ServletManager.sessionIsValid(session))
			 {
				 ServletFacade.registerRM(session, getServletContext().getRealPath(""));
				 locale = session.getLanguage();
				 // Integer.decode on a non-numeric order id throws NumberFormatException, which
				 // becomes a 400 response; the platform segment is decoded the same way below.
				 Order order = AirportContext.context().getOrderManager().getOrder(Integer.decode(orderID));				 
				 // Monitoring is recorded before the file is sent, so it is processed even if the
				 // transfer later fails.
				 this.monitorOrder(req, order, wMonitor);
					
				       
					 
				 OrderFacade oFacade = new OrderFacade(session, role);
				 oFacade.sendFile(
						 			order.getOrderPath(Integer.decode(platform)), 
						 			res.getOutputStream()						 			
						 );				       			 			
			 }				     
		 }		
		 catch(FatalSessionException fse)
		 {
			 sendErrorIfPossible(res, HttpServletResponse.SC_UNAUTHORIZED);
			 fse.printStackTrace();		     
		 }
		 catch(ExpiredSessionException ese)
		 {
			 sendErrorIfPossible(res, HttpServletResponse.SC_UNAUTHORIZED);
		 	 //TODO: Expired session custom message window
		     ese.printStackTrace();
		 }    
		 catch(IOException ioe)
		 {
			 // An IOException, such as one raised while streaming, is only printed, and no status
			 // is set.
			 ioe.printStackTrace();
		 }
		 catch ( SQLException sqle)
		 {
		  sendErrorIfPossible(res, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		  sqle.printStackTrace();			 
		 }
		 catch (NumberFormatException nfe)
		 {
		  sendErrorIfPossible(res, HttpServletResponse.SC_BAD_REQUEST);
		  nfe.printStackTrace();
		 }		 		
	}	
	
	
	  /**
	   * sendError on a committed response throws IllegalStateException, so the status is skipped
	   * once bytes of the zip have been flushed. This method can still throw IOException out of
	   * doPost.
	   */
	  private void sendErrorIfPossible(HttpServletResponse _res, int _status) throws IOException
	  {
	      if(!_res.isCommitted())
	          _res.sendError(_status);
	  }

	  private void monitorOrder(HttpServletRequest _req, Order _order, WebMonitor _wMonitor)
	  {      
	      // the download link may be used without an existing HTTP session
	      HttpSession httpSession = _req.getSession(false);
	      // The engine attribute supplies client, user and session id for the web monitor; without
	      // it, those fields are left unset.
	      Engine engine = httpSession != null ? (Engine) httpSession.getAttribute("engine") : null;
	      if(engine!=null && _wMonitor!=null)
	      {
	          _wMonitor.setClientName(engine.getClient());
	          _wMonitor.setUserName(engine.getUserName());
	          _wMonitor.setSessionId(engine.getSessionId());
	      }
	        
	     // Each asset of the order is registered with the business monitor, or a warning is logged
	     // for each asset when that monitor is null.
	     Enumeration assets = _order.assets();
	        
	     while(assets.hasMoreElements())
	     {
	          Asset tmpAsset = (Asset)assets.nextElement();
	          BusinessMonitor bMonitor = Monitor.getBusinessMonitor();
	          if(bMonitor != null)
	          {        
	             bMonitor.addAsset(tmpAsset.getAssetId());
	          }        
	          else
	             logger.warn("The Business Monitor is null. Can't register asset: " + tmpAsset.getAssetId());
	     }
	        
	     if(_wMonitor != null)
	     {        
	         // Start and end times are both set to the current time with a placeholder JSP name,
	         // because no JSP renders this response.
	         _wMonitor.setJspStartTime(System.currentTimeMillis());
	         _wMonitor.setJspName("NO JSP USED");
	         _wMonitor.setEndTime(System.currentTimeMillis());       
	     }
	           
	     // destroyMonitor ends the monitor created in doPost, and its result goes to
	     // MonitorEventProcessor, so this must be the last monitor call for the request.
	     MonitorEventProcessor.process(Monitor.destroyMonitor());
	
	  }
}
