/*
 * Runs the folder-aware insert of InsertWithFolder on its own thread, then records the upload
 * target and hands the current Monitor to MonitorEventProcessor. The caller sets the inputs
 * through the setters before start(). run reads the parameters, the file list, the upload status
 * list and the upload target.
 */
package se.c2.web.uploadselection.uploadcontrol;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.monitoring.Monitor;
import se.c2.monitoring.MonitorEventProcessor;
import se.c2.web.uploadselection.FileInfo;

public class InsertWithFolderThread extends Thread {

	private static final Logger logger = LoggerFactory.getLogger(InsertWithFolderThread.class.getName());
	
	private HttpServletRequest request = null;
	private HttpServletResponse response = null;
	private HttpSession httpSession = null;
	private String uploadTo = null;
	private String isProductWizard = null;
	/**
	 * When the caller sets this list, run appends the upload target id to it, so whoever holds the
	 * same list sees the target once the insert has returned.
	 */
	private List uploadStatus = null;
	private Map currentParameters = null;
	private List<FileInfo> filesToInsert = null;

	public void setServletRequest(HttpServletRequest req) {
		this.request = req;
	}

	public void setServletSession(HttpSession ses) {
		this.httpSession = ses;
	}

	public void setIsProductWizard(String isProductWizard) {
		this.isProductWizard = isProductWizard;
	}

	public void setFilesToInsert(List<FileInfo> filesToInsert) {
		this.filesToInsert = filesToInsert;
	}

	public void setCurrentParameters(Map currentParameters) {
		this.currentParameters = currentParameters;
	}

	public void setUploadStatus(List uploadStatus) {
		this.uploadStatus = uploadStatus;
	}

	public void setServletResponse(HttpServletResponse res) {
		this.response = res;
	}

	public void setUploadTo(String id) {
		this.uploadTo = id;
	}

	@Override
	public void run() {
		// If the insert throws, the exception ends run here, so the target is not recorded and the
		// monitor step is skipped.
		InsertWithFolder insert = new InsertWithFolder();
		logger.debug("InsertWithFolderThread:Run [InsertFiles]") ;
		// Goes through UploadFacade.insertFilesWithFolders, without the request.
		insert.insertFilesWithFolders(currentParameters, filesToInsert);
		
		// Without a list from the caller, a new one is made that no other object holds.
		if (uploadStatus == null) {
			uploadStatus = new ArrayList();
		}
		if (uploadTo != null) {
			uploadStatus.add(this.uploadTo);
		}
		logger.debug("InsertWithFolderThread:Run [Upload To] : " + this.uploadTo);
		logger.debug("InsertWithFolderThread:Run [Upload Status] : " + uploadStatus);
		MonitorEventProcessor.process(Monitor.getMonitor());
	}
}
