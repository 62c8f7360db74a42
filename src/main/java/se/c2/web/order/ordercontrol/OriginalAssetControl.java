/*
 * Streams one asset file, either its sketch or its original, inside a single-entry zip archive.
 * doPost parses session, order, asset and format from the path info and validates the session. It
 * then checks that the order contains the asset, unless the ActionName parameter is
 * assetReviewDownload. sendOriginalFile copies the file into a ZipOutputStream wrapped around the
 * response. Non-numeric ids give 400, session exceptions give 401, and read failures give 500
 * while the response is still uncommitted.
 */
package se.c2.web.order.ordercontrol;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.inject.Singleton;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.user.Session;
import se.c2.exceptions.user.ExpiredSessionException;
import se.c2.exceptions.user.FatalSessionException;
import se.c2.util.resources.RM;
import se.c2.web.util.ServletManager;
import se.c2.web.util.Utilities;

/**
 * Downloads the sketch or the original file of an asset as a zipped stream
 */
@Singleton
public class OriginalAssetControl extends HttpServlet 
{    
  private static final Logger logger = LoggerFactory.getLogger(OriginalAssetControl.class.getName());
  
  public OriginalAssetControl()
  {
    super();
  }
  
  public void doGet (HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
  {
	  doPost(request, response);
  }
    
  public void doPost (HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
  {
	     String headerText = req.getHeader("User-Agent");
	     if (headerText != null && headerText.contains("MSIE")){
	         res.setHeader("Expires", "0");
	         res.setHeader("User-Agent", headerText);
	     }
	       
	     res.setContentType("application/zip");
	     
	     String id = null;
	     int assetID;
	     String urlPath = null;
	     String sessionID = null;
	     Integer ordID;
	     String temp = null;
	     try 
	     {	     		     
		     
		     // Path info is expected as /session/order/asset/format/ followed by anything:
		     // /S1/42/7/sketch/x.zip yields S1, 42, 7 and sketch, and the tail is ignored. The
		     // format segment must be followed by a slash, or substring throws
		     // StringIndexOutOfBoundsException.
		     urlPath = req.getPathInfo().substring( 1, req.getPathInfo().length() );
		     sessionID = urlPath.substring(0, urlPath.indexOf('/'));		     
		     
		     temp = urlPath.substring( urlPath.indexOf('/')+1, urlPath.length() );
		     String orderID = temp.substring(0, temp.indexOf('/'));
		     temp = temp.substring( temp.indexOf('/')+1, temp.length() );
		     // Both ids are parsed before RM is set up, so a non-numeric id leads to 400. When the
		     // order id is the one that fails, id is still null in the logged message.
		     ordID = new Integer(orderID); 
		     
		     id = temp.substring(0, temp.indexOf('/'));
		     temp = temp.substring( temp.indexOf('/')+1, temp.length() );
		     assetID = Integer.parseInt(id);
		     		     
		     String assetFormat = temp.substring(0, temp.indexOf('/'));		     		     
		     
	       RM.register(Utilities.getClientName(getServletContext().getRealPath(""))); 
	       RM.setSessionId(sessionID);

	       Session session = Session.getSession();
	       
	       if(ServletManager.sessionIsValid(session))
	       {
	    	   Locale locale = session.getLanguage();
	    	   // RM is registered again, this time with the session's language, now that the
	    	   // session is known.
	    	   RM.register(Utilities.getClientName(getServletContext().getRealPath("")), locale.getLanguage());
	           RM.setSessionId(sessionID);
	           
	           OutputStream outS = null;
	           boolean sendFile = false;
	         			
	           
	           String actionName = req.getParameter("ActionName");
	           
	           if (actionName == null)
	   			  actionName = "";
	   		 	
	           // assetReviewDownload skips the order check; any other action, including a missing
	           // one, needs the order to contain the asset.
	           if (actionName.equals("assetReviewDownload"))
	           		sendFile = true;
	           else	        	   
        	   sendFile = AirportContext.context().getOrderManager().orderContainsAsset(assetID, ordID);
	           
	           
	           
	           // When the check fails, only an info line is logged, so the client receives an
	           // empty 200 response with the zip content type.
	           if (sendFile)
	           {
	        	   Asset asset = AirportContext.context().getAssetManager().getAsset(assetID);
		           String pathToAsset;
		           String assetName;
		           // Any format other than sketch, including an unknown one, takes the second path
		           // type; the zip entry name comes from getCorrectName in both cases.
		           if("sketch".equals(assetFormat))
		           {
		        	   pathToAsset = AirportContext.context().getAssetManager().getAssetPath(asset,"3");
		        	   assetName = asset.getCorrectName(); 
		           }
		           else
		           {
		        	   pathToAsset = AirportContext.context().getAssetManager().getAssetPath(asset,"5");
		        	   assetName = asset.getCorrectName();
		           }		           
		           
		           // outS is passed as null, and sendOriginalFile assigns its own stream to the
		           // parameter, so this local stays null.
		           sendOriginalFile(pathToAsset, assetName, req, res, outS);
	           }
	           else
	        	   logger.info("You can't download this asset because there isnt an order asociated to it");
	       }	
	     }
	     catch(NumberFormatException nfe)
	     {
	    	 logger.warn("The assetId from the hidden html is incorrect. It can not be intrepreted as a numeric value. AssetId: ="+id, nfe);
	    	 res.sendError(HttpServletResponse.SC_BAD_REQUEST);
	     }
	     catch(FatalSessionException fse)
	     {
	    	  fse.printStackTrace();	    	  
	    	  res.sendError(HttpServletResponse.SC_UNAUTHORIZED);
	     }
	     catch(ExpiredSessionException ese)
	     {
	     	 //TODO: it expires the session custom message
	         ese.printStackTrace();
	         res.sendError(HttpServletResponse.SC_UNAUTHORIZED);
	     }    
	     catch(IOException ioe)
	     {
	    	 ioe.printStackTrace();
	     }
	     	    
  }
  
  
  private void sendOriginalFile(String path, String name, HttpServletRequest req, HttpServletResponse res, OutputStream outS)
  {
	  int bytesAvailable, bufferSize;
	  try(FileInputStream in = new FileInputStream(path))
      {
	  	 // real zipped stream
           
           outS = new ZipOutputStream(res.getOutputStream());
           final ZipEntry e = new ZipEntry(name);
           ((ZipOutputStream)outS).putNextEntry(e);
           
           
           // The copy buffer matches the response buffer size, and Math.max keeps it at least one
           // byte when that size is zero.
           bufferSize = res.getBufferSize();  
          
           byte[] buffer = new byte[Math.max(bufferSize, 1)];
                 
           // read returns -1 only at end of file, so the loop copies the whole file in chunks no
           // larger than the buffer.
           while ( (bytesAvailable = in.read(buffer)) != -1 ) 
           {
              outS.write(buffer, 0, bytesAvailable);
           }
           
           bytesAvailable = in.available();
           if (bytesAvailable > 0) 
           {
              in.read(buffer);
              outS.write(buffer, 0, bytesAvailable);
           }
           
           outS.flush();
           
           // Closing the ZipOutputStream finishes the archive and also closes the response output
           // stream.
           outS.close();
      } catch (IOException ioe) {
    	  ioe.printStackTrace();
    	  // Once the response is committed, the status can no longer change, so a failure midway
    	  // only prints the trace and leaves an unfinished archive.
    	  if (!res.isCommitted())
    		  res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      }
  }
}
