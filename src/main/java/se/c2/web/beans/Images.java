package se.c2.web.beans;

import com.google.common.base.Strings;

import java.io.File;
import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.util.resources.RM;
import se.c2.web.util.WebPaths;

/**
 * Resolves image and icon paths with a per-language fallback, and reads image values from property
 * files, filling placeholder {0} through a MessageFormat shared by the instance.
 */
public class Images {
	
	private static final Logger logger = LoggerFactory.getLogger(Images.class.getName());
    
    public static final String IMAGES_PATH = "Images";
    public static final String GENERAL_IMAGES_PATH = "general";
    public static final String ICONS_PATH = "Icons";
    
	private String image = "";
	private String imageByLogin = "";
	private String bgColor = "";
	private String background = "";
    
    Object[] msgargs = new Object[1];
    /**
     * applyPattern changes this shared formatter, so one instance must not format for two threads
     * at once.
     */
    MessageFormat formatter = new MessageFormat("");
		
    public void setImage(String image) {
         this.image = image;
    }
      
    public void setImageByRole(String image) {
    	imageByLogin = image;
    }
           
    public void setBackground(String background) {
    	this.background = background;
    }
    
    public void setBgColor(String bgColor) {
    	this.bgColor = bgColor;
    }

    /**
     * Runs its body only while msgargs[0] is null, so the client icons path and locale taken on
     * the first call are kept for the life of the instance.
     */
    private void init() {
    	if(msgargs[0] == null) {
    		msgargs[0] = "/" + RM.getClientName() + WebPaths.getIconsPath();
    		formatter.setLocale(RM.getLocale());
    	}
    }
    
	public static String getImgPath(String fileName) {
		if(!Strings.isNullOrEmpty(fileName)) {
			// For "logo.gif" and language "en" this checks <appPath>/Images/en/logo.gif on disk
			// and returns "Images/en/logo.gif", or else "Images/general/logo.gif". The disk path
			// uses RM.SEPARATOR; the returned path always uses "/".
			String filePath = RM.getApplicationPath() + RM.SEPARATOR + IMAGES_PATH + RM.SEPARATOR + RM.getLanguage() + RM.SEPARATOR + fileName;
			return getImagesPath(filePath, fileName, RM.getLanguage());
		}
		return "";
	}

	/**
	 * The "general" result is returned without checking that the file exists there.
	 */
	private static String getImagesPath(String filePath, String fileName, String language) {
		if((new File(filePath)).exists()){
			return IMAGES_PATH + "/" + language + "/" + fileName;
		} else {
			return IMAGES_PATH + "/" + GENERAL_IMAGES_PATH + "/" + fileName;
		}
	}
	
	public static String getImgPath(String fileName, String lang) {
		if(!Strings.isNullOrEmpty(fileName)) {
			String filePath = RM.getApplicationPath() + RM.SEPARATOR + IMAGES_PATH + RM.SEPARATOR + lang + RM.SEPARATOR + fileName;
			return getImagesPath(filePath, fileName, lang);
		}
		return "";
	}
		
	//this function checks where the icon file exists, eg:
	//if Images/Icons/en/NUSPizza.gif exists, the path will be Images/Icons/en/NUSPizza.gif
	//else if Images/Icons/NUSPizza.gif exists, the path will be Images/Icons/NUSPizza.gif
	//otherwise the path will be Icons/en/NUSPizza.gif
	
	public static String getIconPath(String fileName){
		if(!Strings.isNullOrEmpty(fileName)) {
			String filePath = RM.getApplicationPath() + RM.SEPARATOR + IMAGES_PATH + RM.SEPARATOR + ICONS_PATH + RM.SEPARATOR + RM.getLanguage() + RM.SEPARATOR + fileName;  
			logger.debug("[Images: getIconPath] filePath =  " + filePath);
			if((new File(filePath)).exists()){
				return IMAGES_PATH + "/" + ICONS_PATH + "/" + RM.getLanguage() + "/" + fileName;
			} else {			
				filePath = RM.getApplicationPath() + RM.SEPARATOR + IMAGES_PATH + RM.SEPARATOR + ICONS_PATH + RM.SEPARATOR + fileName;
				return getIconsPath(filePath, fileName,RM.getLanguage());
			}			
		}
		return "";
	}

	private static String getIconsPath(String filePath, String fileName, String language) {
		if((new File(filePath)).exists()){
			return IMAGES_PATH + "/" + ICONS_PATH + "/" + fileName;
		} else {
			// Last fallback, outside Images and never checked on disk.
			return ICONS_PATH + "/" + language + "/" + fileName;
		}
	}
	
	 /** 
     * fName -> key of the image in PageGuiSettings.
     * The value may contain the placeholder {0}, which is replaced with the client icons path.
     */
     
    public String getImage(String fName) {
 		init();
 		try{
 			// A missing key gives "" and skips formatting. Any exception, such as a malformed
 			// pattern, also yields "". In a value, a literal apostrophe must be written twice,
 			// because MessageFormat treats single quotes as quoting.
 			image =  RM.getString("PageGuiSettings", fName, "");
 			if (!image.isEmpty()){
 				formatter.applyPattern(image);
 				image = formatter.format(msgargs);
 			}
 		}catch (Exception e){
 			image = "";
 		}
 		return image;
 	}
    
    public String getImage(String fName, String propFile) {
 		init();
 		try{
 			image =  RM.getString(propFile, fName, "");
 			if (!image.isEmpty()){
 				formatter.applyPattern(image);
 				image = formatter.format(msgargs);
 			}
 		}catch (Exception e){
 			image = "";
 		}
 		return image;
    }
    
    
	public String getImageByRole(String fName, String role) {
		init();

		try {
			// The role is appended with no separator, so "logo" and "ADMIN" look up "logoADMIN".
			// The plain fName value is fetched before that lookup, even when the role key exists.
			imageByLogin = RM.getString(
					"PageGuiSettings",
					fName
							+ role,
					RM.getString("PageGuiSettings", fName));
			if (!imageByLogin.isEmpty()) {
				formatter.applyPattern(imageByLogin);
				imageByLogin = formatter.format(msgargs);
			}

		} catch (Exception e) {
			imageByLogin = "";
		}
		return imageByLogin;
	}
    
	/**
	 * Method to obtain the background image based on the role of current user.
	 * The method will get the image path from RM, it uses the String with the 
	 * prefix 'background' and add the role of the current user. Example
	 * If the value is: background.ECDEACTIVATEML=bg_ECDEACTIVATEML.jpg 
	 * the role of the user is ECDEACTIVATEML then 
	 * for that user will appear the image bg_ECDEACTIVATEML.jpg.
	 * Falls back to background.DEFAULT.
	 */
	public String getBackground(String role) {
		init();
		// Unlike getImage, this value is not passed through the formatter, so {0} stays as
		// written.
		background = RM.getString("PageGuiSettings",
				"background." + role,
				RM.getString("PageGuiSettings",
						"background.DEFAULT"));
		return background;
	}
	
	
   /**
	 * Method to obtain the background color for a jsp of a user based on his role, 
	 * method will get the properties from RM.
	 * frameName ->param to get the right jsp frame frameName=registerUser
	 * role ->param to get the right role for ex. =ECREGISTERML
	 */
    public String getBgColor(String frameName, String role) {
    	init();
		// For frameName "registerUser" and role "ECREGISTERML" the key is
		// "registerUser_bgcolor.ECREGISTERML", falling back to "registerUser_bgcolor.DEFAULT".
		bgColor = RM.getString("PageGuiSettings",
				frameName + "_bgcolor." + role,
				RM.getString("PageGuiSettings",
						frameName + "_bgcolor.DEFAULT"));
		return bgColor;
	}
}
