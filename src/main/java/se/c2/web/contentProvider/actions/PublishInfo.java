/*
 * Holds one asset's id plus two label-to-value maps and renders them for a request-publish mail.
 * Each map becomes HTML table rows, and the "File Name" entry is turned into the URL of a .jpg
 * quick image under configured download locations.
 */
package se.c2.web.contentProvider.actions;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.util.resources.RM;

public class PublishInfo{ 

	private static final Logger logger = LoggerFactory.getLogger(PublishInfo.class);

	private final int assetId;
	private final Map<String,String> hardfacts;
	private final Map<String,String> customFields;
	
	/**
	 * The maps are stored as given, not copied. Raw types let callers pass any Map, which is later
	 * read as String to String.
	 */
	public PublishInfo(int id, Map hardfacts, Map custom) {
		assetId = id;
		this.hardfacts = hardfacts;
		this.customFields = custom; 
	}

	public int getAssetId(){
		return this.assetId;
	}
	
	/**
	 * Concatenates one table row per entry, in the map's iteration order; an empty map yields an
	 * empty string.
	 */
	public String getHardFactsToDisplay(){
		String result = "";
		for (Map.Entry<String, String> entry : hardfacts.entrySet()) {
			result = getRowContentForCustomfield(result, entry.getKey(), entry.getValue());		
		}
		System.out.println("getHardFactsToDisplay:: result: "+result);
		return result;
	};
	
	public String getCustomFieldsToDisplay(){
		String result = "";
		for (Map.Entry<String, String> entry : customFields.entrySet()) {
			result = getRowContentForCustomfield(result, entry.getKey(), entry.getValue());
		}
		System.out.println("getHardFactsToDisplay:: result: "+result);
		return result;
	};
	
	/**
	 * Gets the image source to be displayed in the request publish mail.
	 * 
	 * @return the actual image source
	 * 
	 */
	public String getImageSource(){
		String src="";
			String fileName = hardfacts.get("File Name");
			// For example, "My Photo.tif" becomes "My Photo", then "My Photo.jpg", then
			// "MyPhoto.jpg" before URL encoding. The hardfacts map must hold a "File Name" entry.
			if (fileName.lastIndexOf('.') >= 0) fileName = fileName.substring(0, fileName.lastIndexOf('.'));
			fileName += ".jpg";			
			fileName= fileName.replaceAll(" ", "");
			try {
				fileName = URLEncoder.encode(fileName, "UTF-8");
				
		    } catch ( UnsupportedEncodingException e) {
	            logger.error("", e);
	        } 

			 src = RM.getString("Download", "platform")+RM.getString("Download", "quickweb")+"/"+fileName;
			 
		return src;
	}
	
	public String getImageSourceBong(){
		String src="";

		String fileName = hardfacts.get("File Name");
		
		// Uses the same file-name steps as getImageSource. Only the URL prefix differs: it adds
		// the client name and the imageurl setting before "/quickweb".
		if (fileName.lastIndexOf('.') >= 0) fileName = fileName.substring(0, fileName.lastIndexOf('.'));
		fileName += ".jpg";
		fileName= fileName.replaceAll(" ", "");
		
		String client=RM.getClientName();

		try { 
			fileName = URLEncoder.encode(fileName, "UTF-8");
			
	    } catch ( UnsupportedEncodingException ex) {
            logger.error("", ex);
        } 	

		src = RM.getString("Download", "platform")+client+RM.getString("Download", "imageurl")+"/quickweb"+"/"+fileName;
		
		return src;
	}

	
	/**
	 * Returns result with one row appended, so callers must reassign the returned string.
	 */
	private String getRowContentForCustomfield(String result, String label,	String value) {
		result +="<tr>"; 
		result += "<td> " + label + "</td>";
		result += "<td> " + value + "</td>";
		result +="</tr>";
		return result;
	}

}
