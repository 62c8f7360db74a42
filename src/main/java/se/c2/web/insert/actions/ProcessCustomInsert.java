/*
 * Starts a background insert of every file found in the user's incoming upload folder. It walks
 * that folder, writes each file as indexed fields into a parameter map, and lets UploadFacade turn
 * the map into a file list. When that list is not empty, it starts an InsertWithFolderThread that
 * gets the request, the list, the map and the session's uploadReady list. The session attribute
 * addTo names the target folder.
 */
package se.c2.web.insert.actions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.business.entity.user.Session;
import se.c2.business.upload.UploadFacade;
import se.c2.business.util.RequestParametersConvertor;
import se.c2.exceptions.user.ExpiredSessionException;
import se.c2.util.file.FileUtil;
import se.c2.util.file.MimeTypeMapper;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;
import se.c2.web.uploadselection.FileInfo;
import se.c2.web.uploadselection.uploadcontrol.InsertWithFolderThread;

public class ProcessCustomInsert extends EngineAction {

	private final static Logger logger = LoggerFactory.getLogger(ProcessCustomInsert.class.getName());

	@Override
	public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		try {

		List<File> fileList = new ArrayList<File>();
		// The count starts at -1 because visitAllFiles adds one for each directory, so the
		// incoming folder itself is not counted.
		int totalDirs = -1;
		logger.debug("ProcessCustomInsert [Prepare]");
		HttpSession httpSession = request.getSession();
		Session sessions = engine.getSession();
		UploadFacade uploadFacade = new UploadFacade(sessions);
		String addTo = (String) httpSession.getAttribute("addTo");
		String myPath = (String) httpSession.getAttribute("addTo");
		logger.debug("ProcessCustomInsert [AddTo]=" + addTo);
		logger.debug("ProcessCustomInsert [MyPath]=" + myPath);
		request.setAttribute("path", myPath);
		Map<String, String> currentParameters = new HashMap<String, String>();
		currentParameters.put("AddTo", addTo);
		currentParameters.put("myPath", myPath);
		// The incoming folder is the configured upload directory plus the user's own subfolder;
		// this prefix is cut from each file path below.
		String dir = RM.getString("Settings", "UploadDirectory") + File.separatorChar + sessions.getUser().getIncomingFolder();
		File workingFile = new File(dir);
		totalDirs = visitAllFiles(workingFile, fileList, totalDirs);
		int totalFiles = 0;

		for (int i = 0; i < fileList.size(); i++) {
			File rmFile = fileList.get(i);
			String path = rmFile.getPath();
			// Cuts off the upload-directory prefix: for dir /up/u1 and file /up/u1/a/b.jpg,
			// relPath is /a/b.jpg, with the separator included.
			String relPath = path.substring(dir.length());
			String fileType = MimeTypeMapper.toMimeType(rmFile.getName());
			// The entries for one file share its index i, so file number 0 gets format_0, file_0,
			// formatLabel_0, sizeAndUnit_0 and size_0.
			currentParameters.put("format_" + i, fileType);
			currentParameters.put("file_" + i, "-1$" + sessions.getUser().getIncomingFolder() + File.separator + relPath);
			currentParameters.put("formatLabel_" + i, fileType);
			currentParameters.put("sizeAndUnit_" + i, FileUtil.getSizeAndUnit(rmFile.length()));
			currentParameters.put("size_" + i, rmFile.length() + "");
			totalFiles++;

		}

		currentParameters.put("totalFiles", totalFiles + "");
		currentParameters.put("ActionName", "okInsert");
		currentParameters.put("keepFolders", "");
		currentParameters.put("totalDirs", totalDirs + "");
		currentParameters.put("corrupts", "");
		currentParameters.put("Free_300", "0");

		List<FileInfo> filesToInsert = UploadFacade.getSelectedAssetsAndFormats(currentParameters);

		// When no file is found, nothing is marked or started, and the action still returns
		// success.
		if (filesToInsert.size() > 0) {
			uploadFacade.markAllFilesToInsert(filesToInsert);
			request.setAttribute("filesToInsert", filesToInsert);
			request.setAttribute("currentParameters", currentParameters);

			InsertWithFolderThread it = new InsertWithFolderThread();
			it.setServletRequest(request);
			it.setServletResponse(response);
			it.setIsProductWizard((String) httpSession.getAttribute("productWizard"));
			// The list FolderBucketBuilder reads the finished folders from, made on first use.
			List uploadReady = (List) httpSession.getAttribute("uploadReady");
			// The list is synchronized, and the background thread receives this same object
			// through setUploadStatus.
			if (uploadReady == null) {
				uploadReady = Collections.synchronizedList(new ArrayList<String>());
				httpSession.setAttribute("uploadReady", uploadReady);
			}
			it.setUploadStatus(uploadReady);
			it.setFilesToInsert(filesToInsert);
			it.setCurrentParameters(RequestParametersConvertor.convertToMapWithArray(currentParameters));

            if (addTo != null) {
                it.setUploadTo(addTo);

                // Target folders pile up in the session across calls: each run with addTo appends
                // it, so two runs to the same folder list it twice.
                List<String> uploadTo = (List) httpSession.getAttribute("uploadTo");

                if (uploadTo == null) {
                    uploadTo = new ArrayList<String>();
                }

                uploadTo.add(addTo);
                httpSession.setAttribute("uploadTo", uploadTo);
                logger.debug("ProcessSilentInsert [UploadTo]=" + uploadTo);
            }

			RM.register(it);
			it.start();

		}
		} catch (ExpiredSessionException | NumberFormatException e) {

			e.printStackTrace();
				return (mapping.findForward("error"));
		}


		return mapping.findForward("success");
	}


	/**
	 * Walks dir depth first, adding each existing file to fileList and returning totalDirs plus
	 * one for each directory it meets, the starting one included. For example, a root holding two
	 * subfolders turns -1 into 2. A missing root adds nothing and returns the count unchanged.
	 */
	private int visitAllFiles(File dir,  List<File> fileList ,int totalDirs) {
		if (dir.isDirectory()) {	
			totalDirs++;	
			String[] children = dir.list();
			for (String child : children) {		
				totalDirs = visitAllFiles(new File(dir, child), fileList, totalDirs);
			}
		} else {
			// Files whose names end in ".db", and a missing folder, are left out.
			if (dir.exists() && !dir.getName().endsWith(".db")) {
				fileList.add(dir);
			}
		}
		return totalDirs;
	}

}
