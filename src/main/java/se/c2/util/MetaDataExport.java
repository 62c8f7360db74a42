/*
 * Exports metadata for every asset under one folder tree to a semicolon-separated file, and can
 * also copy each asset's file into a copy of its folder layout. main sets up the database and
 * login, builds an instance from the session, loads MetaDataExport.properties, writes the header,
 * searches the tree including subfolders, then writes one row per asset and optionally copies its
 * file. loadProperties must succeed before writeHeader or writeData, because both read the
 * FieldCount, Header.n and Field.n keys from props. The session is cleaned up once the work ends.
 */
package se.c2.util;

import com.google.common.base.Preconditions;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.tree.TreePath;

import se.c2.business.customfield.CustomField;
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.user.Session;
import se.c2.business.entity.user.User;
import se.c2.business.entity.user.UserManager;
import se.c2.business.hierarchy.FileLibraryAdmin;
import se.c2.business.hierarchy.HierarchyException;
import se.c2.business.results.AssetSet;
import se.c2.business.search.CustomFieldCriteriaCollection;
import se.c2.business.search.FoldersCriteria;
import se.c2.business.search.Search;
import se.c2.business.search.SearchFacade;
import se.c2.business.util.AssetDownloadInformation;
import se.c2.business.util.ServletFacade;
import se.c2.data.access.DatabaseContext;
import se.c2.data.implementation.ConnectionManager;
import se.c2.data.implementation.ServiceConnectionManager;
import se.c2.engine.Engine;
import se.c2.exceptions.login.IncorrectLoginException;
import se.c2.exceptions.search.SearchException;
import se.c2.exceptions.user.FatalSessionException;
import se.c2.util.resources.RM;
import se.c2.web.folder.FolderPaths;

public class MetaDataExport
{
	/**
	 * Stays null until loadProperties runs; each call replaces it with a fresh Properties, so keys
	 * from an earlier load do not carry over.
	 */
	private Properties      props;
	private FileLibraryAdmin fla;
	private AssetDownloadInformation assetDownloadInformation;
	private UserManager um;
	
    /**
     * Used with matches(), which must cover the whole string, so "12" counts as a custom field id
     * but "path1" or "12a" does not.
     */
    private Pattern pattern = Pattern.compile("\\d+");
    
    /**
     * While true, writeData writes no row at all for an asset whose file path is null, empty or
     * not on disk, so such assets disappear from the export.
     */
    private boolean ensureFileMetadataIntegrity = true;    

	
	/**
	 * The FileLibraryAdmin is built from the session user's default role and later supplies the
	 * tree paths; its HierarchyException is rethrown unchecked.
	 */
	public MetaDataExport(Session session)		
	{
		try {
			this.fla= new FileLibraryAdmin(session.getUser().getDefaultRole());
			this.assetDownloadInformation = new AssetDownloadInformation();
			this.um = new UserManager();
		} catch (HierarchyException e) {
			throw new IllegalStateException(e);
		}
	}
		
	/**
	 * Returns false, after printing the trace, when the properties file is missing or unreadable;
	 * an error while closing the stream is ignored and does not change the result.
	 */
	public boolean loadProperties(String _workPath)
	{
		boolean 			retval = true;		
		FileInputStream 	fis    = null;		
		
		try
		{
			props      = new Properties();
			fis        = new FileInputStream(_workPath + File.separator + "MetaDataExport.properties");
			
			props.load(fis);
			
		} catch (IOException ex) {
			ex.printStackTrace();       
            retval = false;

		} finally {
			
			if (fis != null) {
				
				try {
					fis.close();

				} catch (IOException e) { }
			}
			
		}
		
		return retval;
	}	
	
	/**
	 * An empty custom field criteria collection plus subfolders set to true matches every asset
	 * below folderPath; on SearchException the trace is printed and null is returned.
	 */
	private AssetSet getAllAssetsFromPath(Session session, String folderPath)
	{
		AssetSet assets = null;
		
		try {
			SearchFacade	searchFacade = new SearchFacade(session);
			
            // Set the search parameter for custom fields //
            CustomFieldCriteriaCollection searchParams  = new CustomFieldCriteriaCollection();

            // Set the search parameter for search folders //
			FoldersCriteria folders = new FoldersCriteria();
			folders.setSubFolders(true);
			
			folders.addFolders(folderPath);            
			
			Search search = searchFacade.createSearch(searchParams, folders, null, "Asset");
			search.setIsServiceCall(true);
			
			assets = search.getAssets();
			
		} catch (SearchException e) {
			e.printStackTrace();
		}
		
		return assets;		
	}
	
	/**
	 * Joins Header.1 to Header.N with ';' and no trailing separator, so FieldCount=3 gives
	 * "A;B;C". A missing Header key appends the text "null", and a missing or non-numeric
	 * FieldCount throws NumberFormatException.
	 */
	private void writeHeader(BufferedWriter exportFile)
	{
		StringBuilder header    = new StringBuilder();
		String        sfields   = props.getProperty("FieldCount");
		int  		  fields	= Integer.parseInt(sfields);
		
		for (int i=1;i<=fields;i++)
		{
			header.append(props.getProperty("Header."+i));
			
			if (i!=fields)
				header.append(";");
			
		}
		
		try {
			exportFile.write(header.toString());
			exportFile.newLine();
			exportFile.flush();
			
		} catch (IOException e) {
			e.printStackTrace();
		}		
		
	}
	
	/**
	 * Builds one row with the same FieldCount columns as the header. Each Field.n picks a source:
	 * digits mean a custom field id, then AssetId, owner and lastDownloaded, and any name
	 * containing "path" means a tree path. Any other name leaves its column empty, but the
	 * separator is still written.
	 */
	private void writeData(Asset asset, BufferedWriter exportFile)
	{
		StringBuilder data = new StringBuilder();
		String        sfields = props.getProperty("FieldCount");
		int  		  fields  = Integer.parseInt(sfields);
		List	<TreePath>paths   = null;
		
		System.out.println("Exporting [Asset]:"+asset.getAssetId());

		//Check file integrity.
		if (ensureFileMetadataIntegrity) {
			
			String filePath = asset.getRealPath("5");
			
			if ((filePath==null) || (filePath.isEmpty()))
				return;
			
			File file = new File(filePath);
			if (!file.exists())
				return;
	
		}

		for (int i=1;i<=fields;i++)
		{
			String field = props.getProperty("Field."+i);
			
			if (isInteger(field))
			{
				int  customfieldId = Integer.parseInt(field);
				CustomField instance = CustomField.getInstance(customfieldId,RM.getLanguage());				
				
				String cfValue = "";
				System.out.println(instance.getType());
				
				// Domain fields can hold several values, which are joined with '|'. For example
				// ["a","b;c"] builds "a|b;c|", loses its last '|' and becomes "a|b,c" after the
				// replacements below.
				if (instance.getType().equalsIgnoreCase("domain"))
				{
					//Use collection
					List<String> cfValues= asset.getCustomFieldValues(customfieldId);
					
					if (cfValues!=null)
					{
						List<String> customFieldValues = new ArrayList<String>(cfValues);
					
						for (String s : customFieldValues)
				              cfValue += s + "|";
					
						int lastIndexOf = cfValue.lastIndexOf("|");
				
						if (lastIndexOf!=-1)
						    cfValue = cfValue.substring(0, lastIndexOf);
					
						// Semicolons become commas and line breaks become spaces, so a value
						// cannot add columns or rows. "\r\n" is replaced before "\n" so that a
						// CRLF turns into one space.
						cfValue = cfValue.replaceAll(";", ",");
						cfValue = cfValue.replaceAll("\\r\\n"," ");
						cfValue = cfValue.replaceAll("\\n"," ");
					
						System.out.println(cfValue);
					}
					
				}
				else
				{
					//Get single value.
					cfValue = asset.getCustomFieldValue(customfieldId);
					
					// A missing value and the literal string "null" both export as an empty
					// column.
					if (cfValue==null)
						cfValue = "";
		            else if (cfValue.equals("null"))
		            	cfValue = "";
					
					cfValue = cfValue.replaceAll(";", ",");
					cfValue = cfValue.replaceAll("\\r\\n"," ");
					cfValue = cfValue.replaceAll("\\n"," ");
				}
			
				data.append(cfValue);	
			}
			else if (field.equalsIgnoreCase("AssetId"))
			{
				data.append(asset.getAssetId());
			}
			else if (field.equalsIgnoreCase("owner"))
			{
				String owner = asset.getCustomFieldValue(93); //Asset owner
				
				//Check for Org.
				User user = um.getUser(owner);
				
				if (user!=null)
				{
					User parentOfUser = user.getParentUser();
					if (parentOfUser!=null)
						owner = parentOfUser.getName();
				}
				data.append(owner);
			}
			else if (field.equalsIgnoreCase("lastDownloaded"))
			{
				data.append(assetDownloadInformation.lastDownloadedBy(asset.getAssetId(),RM.getLanguage(),true));
			}
			else if (field.toLowerCase(RM.getLocale()).contains("path"))
			{
				// Tree paths are fetched at most once per row and shared by every path column in
				// it.
				if (paths==null)
				{
				    paths = fla.getTreePaths(asset);
				}					
				
                // The text left after removing "path" must be an integer and is a 1-based index.
                // "Path2" becomes "2" and reads paths.get(1); an index above the asset's path
                // count leaves the column empty.
                field = field.toLowerCase(RM.getLocale()).replaceAll("path", "");
                
                int pathCount = Integer.parseInt(field);
				
                if (pathCount <= paths.size()) {

    	            //Get the path.                
                	TreePath      treePath = paths.get(pathCount-1);
                	String       folderPath = FolderPaths.getPathToDisplay(treePath);
        	
    	        	data.append(folderPath);
                }
				
			}
			
			if (i!=fields)
				data.append(";");
		}
		
		try
		{
		    // Rows are not flushed one by one; main flushes the writer after the last asset.
		    exportFile.write(data.toString());

			exportFile.newLine();
		}
		catch (IOException ex)
		{
			System.out.println("Error exporting data. [Asset]:"+((asset!=null) ?asset.getAssetId():"null"));
			ex.printStackTrace();
		}
				
	}

	private boolean isInteger(String str) {
		
		Matcher matcher = pattern.matcher(str);
		return matcher.matches();
	}    
	
	/**
	 * Maps the whole source read-only and writes it to dest in a single write; IOExceptions are
	 * printed, not thrown.
	 */
	public static void copy(File source, File dest) 
	{
        FileChannel in = null;
        FileChannel out = null;
        boolean copied = false;
        
        try {
            in = new FileInputStream(source).getChannel();
            out = new FileOutputStream(dest).getChannel();
            
            MappedByteBuffer buf = 
                in.map(FileChannel.MapMode.READ_ONLY,
                       0, in.size());
            out.write(buf);
            copied = true;
        } catch (IOException ex) { 
        	ex.printStackTrace();
        }
        
        finally {
            
        	if (in != null) {
        	
        		try {
        			in.close();
        	
        		} catch (IOException e) 
        		{
        			e.printStackTrace();
        		}
            } 
        	
            if (out != null) {
            	
            	try {
            		out.close();
            	
            	} catch (IOException e)
            	{
        			e.printStackTrace();
            	}
            	
            }
        }
        
        // A partly written copy is removed, so that a rerun copies the file again.
        if (!copied)
        	dest.delete();
    }	
	
	/**
	 * Rebuilds the asset's folder path under outputPath and copies its file there, named by the
	 * value of custom field 98. For example a folder part "A<b>?" becomes "A(b)!".
	 */
	public static void exportFileWithFullPath(Asset asset, String outputPath)
	{
		//Get path information.
		System.out.println("Path: " +asset.getFoldersPath());
		
		//Build the relative output path.
		String newPath = asset.getFoldersPathExt();

		//Replace characters not usable in file names and decode entities -> &Ouml; =O, &ouml; =o
		newPath = newPath.replaceAll("\"", "'");
		newPath = newPath.replaceAll("\\?", "!");
		newPath = newPath.replaceAll("<", "(");
		newPath = newPath.replaceAll(">", ")");
			
		newPath = newPath.replaceAll("&Ouml;", "Ö");
		newPath = newPath.replaceAll("&ouml;", "ö");

		newPath = newPath.replaceAll("&Auml;", "Ä");
		newPath = newPath.replaceAll("&auml;", "ä");

		newPath = newPath.replaceAll("&Aring;", "Å");
		newPath = newPath.replaceAll("&aring;", "å");
		System.out.println("Relative Path: " +newPath);
		
		// create directory, if it doesn't exist //
		File destinationPath = new File(outputPath + newPath);
		
		// The mkdirs result is only printed, and the copy below is attempted either way.
		if (!destinationPath.exists())
		{
			boolean mdresult = destinationPath.mkdirs();

			System.out.println("Creating: " +destinationPath);
			System.out.println("  Result: " +mdresult);

		}
		
		//Get filename and original path.
		String assetPath = asset.getRealPath("5");
		System.out.println("Asset Path: " +assetPath);
		
		if ((assetPath!=null) && (!assetPath.isEmpty())) {
		
    		String fileName = asset.getCustomFieldValue(98);
    		
    		//Copy the file.
    		File original = new File(assetPath);
    		File copy = new File(outputPath + newPath+ "\\" + fileName);
    		
    		if (original.exists()) {
    			
	    		// An existing copy is never overwritten, so a rerun only fills in files that are
	    		// still missing.
	    		if (copy.exists())
	    			System.out.println("Asset("+asset.getAssetId()+") file copy exists already, will ignore.");
	    		else
		    		copy(original, copy);
    		}
    		else
    			System.err.println("Asset("+asset.getAssetId()+") original doesn't exist!");
    	
    	}
    	else
    		System.err.println("Asset("+asset.getAssetId()+") no original path in DB!");
	}

	
	/**
	 * Arguments are username, password, work folder, tree folder and language, then an optional
	 * client and an optional export flag. Fewer than five only prints the usage, and only a flag
	 * equal to "true", in any case, turns on file copying.
	 */
	public static void main(String[] args) 
	{
		System.setProperty("resourcesFolder","\\config");
		
		Session 			session      = null;
		File 				file         = null;
		FileWriter 			writer       = null;
		BufferedWriter 		exportFile   = null;
	
		MetaDataExport 		export;
		
		if (args.length<5)
		{
			System.out.println("Syntax error!Please check parameters.");
			System.out.println("Syntax: MetaDataExport <username> <password> <output folder> <treefolder> <language> <client> <export_files>");
			System.out.println("Example: MetaDataExport myuser mypass C:\\MyCustomer 1.3.5 sv MyCustomer true");
		}
		else
		{		
 			String login      = Preconditions.checkNotNull(args[0]);
 			String password   = Preconditions.checkNotNull(args[1]);
 			String workFolder = Preconditions.checkNotNull(args[2]);
 			String folderPath = Preconditions.checkNotNull(args[3]);
 			String exportFiles= (args.length < 7 || args[6] == null) ? "false" : args[6];
 			String language   = args[4];
 			String client     = (args.length < 6) ? Environments.AssaAbloyProd.getClient() : args[5];
			
 			Environments.AssaAbloyProd.register();
 			
 			try
 			{
				// The connection pool for the client is set as the data source before the login
				// that uses it.
				ConnectionManager.setDataSource(ServiceConnectionManager
			                 .getConnectionPool( client
			                                   , DatabaseContext.getApplicationDatabaseContext()));
	
			 		
				Engine.login(client,login, password, language);
			 		
			 	System.out.println(String.format("logging in, username; %s",login));
			 		
			 	session = Session.getSession();

			    RM.setSession(session);	
			    
			    export = new MetaDataExport(session);
			    boolean result = export.loadProperties(workFolder);
			    
			    if (result==false)
			    {
			    	// This exception is not among the caught types, so it leaves main after the
			    	// finally block closes the writer, and the session cleanup at the end does not
			    	// run.
			    	throw new RuntimeException("Couldn't load propertes. WorkFolder:"+workFolder);
			    }
			    
			    //Open file.
				file = new File(workFolder+"\\MetaDataExport.csv");

	     	    writer = new FileWriter(file);
	     		exportFile = new BufferedWriter(writer);    	         			

	     		export.writeHeader(exportFile);

	             // Search assets & folders.
			    AssetSet assets = export.getAllAssetsFromPath(session,folderPath);
			    
		         ArrayList<Asset> assetList = new ArrayList<>(assets.getAssets());
			     
		         for (Asset asset : assetList)
		         {
		        	 export.writeData(asset, exportFile);	
		        	 
		        	 if (exportFiles.equalsIgnoreCase("true"))
		        	 {
		        		 // Each asset's file is copied right after its row is written, inside the
		        		 // same loop.
		        		 exportFileWithFullPath(asset,workFolder);
		        	 }
		         }
		         	
		         exportFile.flush();

 			} 
 			catch (IncorrectLoginException | FatalSessionException | IOException | SQLException e) {
				e.printStackTrace();
			} finally {
	            
	        	if (writer != null)
	        	 {
	     			try {
	     				writer.close();
	     			
	     			} catch (IOException ex) {
	     				ex.printStackTrace();
	    			}
	         		
	         	}
        	
			}
		}
		
		// Runs after a normal finish or after one of the caught exceptions, whenever login
		// produced a session.
		if (session!=null)
		{
			//Clean up the session.
			ServletFacade servletFacade = new ServletFacade(session);
			servletFacade.cleanSession();
		}
	}

}
