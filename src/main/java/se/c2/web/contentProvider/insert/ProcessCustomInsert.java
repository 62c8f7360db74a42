/*
 * Struts action that turns each file in the current user's upload folder into an asset. For every
 * file it creates the asset and copies the file to the quick-thumbnail folder. It then saves the
 * file's basic custom fields, links the asset to the tree node named by the session's addTo, and
 * moves the file into the file repository with id "5". Finally it records the file reference and
 * queues a thumbnail task. After the loop, it starts quick-thumbnail generation over the whole
 * quick folder.
 */
package se.c2.web.contentProvider.insert;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.FilenameUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.asynchronicservices.task.ThumbnailTask;
import se.c2.business.customfieldvalue.CustomFieldValueCollection;
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.asset.family.Family;
import se.c2.business.entity.asset.filereference.FileReference;
import se.c2.business.entity.filerepository.FileRepository;
import se.c2.business.entity.user.Session;
import se.c2.business.messaging.QueueManager;
import se.c2.business.util.BusinessConstants;
import se.c2.business.util.SWDate;
import se.c2.data.access.StatementBundle;
import se.c2.data.implementation.FileSystem;
import se.c2.imaging.leadtools.LeadToolsGenerateQuickThumbnailWeb;
import se.c2.util.file.FileUtil;
import se.c2.util.file.MimeTypeMapper;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;

public class ProcessCustomInsert extends EngineAction{
    
    private static final Logger logger = LoggerFactory.getLogger(ProcessCustomInsert.class.getName());
	
	/** {@inheritDoc} */
    @Override
    public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request,
										 HttpServletResponse response) throws ServletException {
		HttpSession httpSession = request.getSession();
		Session session = engine.getSession();
		ArrayList<File> fileList = new ArrayList<File>();
		String queueName = RM.getString("QueueSettings", "messaging.UploadQueue.name");
		String uploadDir = RM.getString("Settings", "UploadDirectory");
		String addTo = (String)httpSession.getAttribute("addTo");		
		// myPath and addTo read the same session attribute, so the request and the session both
		// receive the same path.
		String myPath = (String)httpSession.getAttribute("addTo");
		String actionName=request.getParameter("ActionName");		
		
		logger.debug("ProcessCustomInsert [AddTo]="+addTo);
		logger.debug("ProcessCustomInsert [MyPath]="+myPath);

		request.setAttribute("path", myPath);
		httpSession.setAttribute("path", addTo);	
		
		// Files are read from the user's incoming folder under the configured upload directory.
		String userDir = uploadDir+File.separatorChar+session.getUser().getIncomingFolder();
		logger.info("ProcessCustomInsert [User directory] : " + userDir);
							
		// Files are gathered only when ActionName is absent or is neither okInsert nor
		// okIndexInsert; otherwise the list stays empty and no asset is created, but
		// quick-thumbnail generation still runs.
		if (actionName == null || !(actionName.equals("okInsert") || actionName.equals("okIndexInsert")) ){				
			File userFiles = new File(userDir);
			fileList = new ArrayList<File>();
	        fileList = checkAllFiles(userFiles,fileList);					
		}						

		// Generate quick thumbnails
		String outputPath = RM.getString("FormOperations", "repositoryLocal") + "quick" + File.separator + "original";
		
		for (File file : fileList) {
			try {
				String fileType = MimeTypeMapper.toFamily(file.getName());
				String extension = "." + FilenameUtils.getExtension(file.getName());
				String insertby = session.getUser().getLogin();
				SWDate now = new SWDate(System.currentTimeMillis());
				String insertionDate = now.toString();
				Family family = getFamily(file.getName());
				// Insert in Database. 
				Asset asset = AirportContext.context().getAssetManager().createAsset("Asset", family);
				// The copy has to happen before moveToStorage, which takes the file out of the
				// upload folder.
				copyToQuickDir(file, asset.getAssetId(), outputPath);
				saveHardFactsCF(asset, fileType, file.getName(), FileUtil.getKBSize(file.length()), session.getUser().getLogin(), insertionDate);
				
				// The node id is the text after the last '.', so "a.b.42" gives "42"; with no '.',
				// lastIndexOf is -1 and the whole string is used. addTo must be set in the session
				// before any file is processed.
				String nodeId = addTo.substring(addTo.lastIndexOf('.')+1);					
				saveAssetPath(nodeId, asset.getAssetId());
				
				String storageName = moveToStorage(asset, file.getAbsolutePath(), "5", extension);
				saveFileReference(asset.getAssetId(), "5", extension);
				sendThumbTask(asset, storageName, insertby, queueName);
			} catch (IllegalArgumentException e) {
				logger.error("ProcessCustomInsert - Error Inserting file:" + file.getAbsolutePath());
				e.printStackTrace();
			}
		}
		// The request gets cfMode while any session copy is cleared, so the mode lasts only for
		// this forward.
		request.setAttribute("cfMode", "1");		
		httpSession.removeAttribute("cfMode");
		generateQuickThumbnails(outputPath);
		return mapping.findForward("success");
	}
	
	/**
	 * Falls back to the "UNKNOWN" family when the name maps to none, and takes the first match
	 * returned by Family.getFamily.
	 */
	private Family getFamily(String fileName) {
		String familyName = MimeTypeMapper.toFamily(fileName);
		if (familyName.isEmpty()) {
			familyName = "UNKNOWN";
		}
		Family family = Family.getFamily(familyName).get(0);
		return family;
	}
	
	/**
	 * Depth-first walk that appends every plain file whose name does not end in ".db" to the given
	 * list and returns that same list; a plain file passed in directly is itself added.
	 */
	private ArrayList<File> checkAllFiles(File dir, ArrayList<File> fileList) {
    	if (dir.isDirectory()) {
    			String[] children = dir.list();
    			for (String element : children) {               
        			checkAllFiles(new File(dir, element), fileList);
        		}
    		} else {
    			if (!dir.getName().endsWith(".db")) {
    				fileList.add(dir);
    			}
    		}
		return fileList;
	}
    
 

	/**
	 * The format string is both the repository id and the name prefix: format "5", asset 123 and
	 * ext ".jpg" give "5_123.jpg" in that repository's folder.
	 */
	public String moveToStorage(Asset moveAsset, String sourcePath, String format, String ext) {
		FileRepository fr = AirportContext.context().getFileRepositoryManager().getFileRepository(Integer.parseInt(format));   
		String storageName = format + "_" + moveAsset.getAssetId() + ext;
		String storageFolder = fr.getAbsoluteUNC() + File.separatorChar;
		File storagePath = new File(storageFolder + storageName);
		FileSystem.moveFile(sourcePath, storagePath.getAbsolutePath());
		return storageName;
	}
	
	/**
	 * The same format value sets both the reference's format and its path id, so it must parse as
	 * an integer.
	 */
	public void saveFileReference(int assetId, String format, String ext) {		
		
		FileReference fileRef = new FileReference(assetId, format);
		fileRef.setPathId(Integer.parseInt(format));
		fileRef.setFileExtension(ext);		
		AirportContext.context().getAssetManager().saveFileReference(fileRef);
	}
	
	/**
	 * The copy is named by the asset id plus the text from the last '.' of the original name, so
	 * "photo.jpg" for asset 123 becomes "123.jpg". Any failure, such as a name without '.' or an
	 * existing target, is printed and swallowed so the insert goes on.
	 */
	public void copyToQuickDir(File original, int assetId, String outputPath) {
		try {
			logger.info("ProcessCustomInsert [QuickThumb OutputPath] : " + outputPath);
			String name = original.getName();		
			new File(outputPath).mkdirs();
			Files.copy(original.toPath(), new File(outputPath + File.separator + assetId +
					name.substring(name.lastIndexOf('.'), name.length())).toPath());
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
    
    /**
     * Saving the Hard fact CF to the database.
     * 
     * @param asset
     * @param fileType
     * @param fileName
     * @param sizeInKB
     * @param insertedBy
     * @param insertionDate
     */    
    public void saveHardFactsCF(Asset asset, String fileType, String fileName, long sizeInKB, String insertedBy, String insertionDate) {
 		    	 
    	// Values are only set on the collection here; nothing is stored until saveAllCustomFields
    	// at the end.
    	CustomFieldValueCollection hFacts = asset.getCustomFields().getCustomFieldValues();
		hFacts.setCustomFieldValue(BusinessConstants.FILE_NAME, fileName);
		hFacts.setCustomFieldValue(BusinessConstants.SIZE, sizeInKB + "");
		hFacts.setCustomFieldValue(BusinessConstants.INSERTION_DATE, insertionDate);
		
		String status = "0";
		String access ="0";
		
		// Checking if current client requires Approval status.
		// If this is the case then asset status is set to 1 by default, otherwise
		// it gets the 0 value. And the access is changed to 1.
		if(Arrays.asList(new String[]{"2wglobal", "wwl", "imagebank"}).contains(RM.getClientName())) {
			hFacts.setCustomFieldValue(9, "1");
			status = "1";
			access = "1";
		}
		
		hFacts.setCustomFieldValue(BusinessConstants.STATUS_CF, status);
		hFacts.setCustomFieldValue(BusinessConstants.ACCESS, access);
		hFacts.setCustomFieldValue(BusinessConstants.INSERTION_BY, insertedBy);
        asset.saveAllCustomFields();
    }

	public void saveAssetPath(String nodeId, int assetId){		
		
		// Values are bound by position, asset id first and node id second, so their order must
		// match the column order of AssetNode.
		StatementBundle sqlQuery = new StatementBundle("INSERT INTO [AssetNode] VALUES(?,?);");
		sqlQuery.addValue(assetId);		
		sqlQuery.addValue(nodeId);				
		AirportContext.context().getBroker().executeQuery(sqlQuery);
	}

	public void sendThumbTask(Asset taskAsset, String storageName, String insertby, String queueName) {
		ThumbnailTask tt = new ThumbnailTask(storageName);             
		tt.setApplicationPath(RM.getApplicationPath());
		tt.setLocale(RM.getLocale());
		tt.setInsertedBy(insertby);
		tt.setAssetId(taskAsset.getAssetId());
        tt.setApplicationName(RM.getClientName());
		// A send failure is printed and not rethrown, so the asset stays inserted without a queued
		// thumbnail task.
		try {
            QueueManager.send(queueName, tt, 4, 3);
		} catch (Exception e) {
            e.printStackTrace();
		}
	}
	
	private void generateQuickThumbnails(String outputPath) {	
		File quickPath = new File(outputPath);
		// Scans everything currently under outputPath, not only the files copied in this request;
		// the generator is started and not waited for, so process returns before it finishes.
		List<File> originalFiles = checkAllFiles(quickPath, new ArrayList<File>());
		
		//generate thumbnails
		LeadToolsGenerateQuickThumbnailWeb leadThreadWeb = new LeadToolsGenerateQuickThumbnailWeb(originalFiles, RM.getClientName());			
		leadThreadWeb.start();		
	}
}
