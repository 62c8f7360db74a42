/*
 * Turns the file checkboxes ticked on the unpack page into a list of ArchiveFile objects and
 * prepares the page that asks where to insert them. The archive trees come from the "archives"
 * session attribute that UnpackPrepare stores. Each ticked parameter name encodes an index path
 * into those trees, which getChosenFiles walks. The chosen files are kept in the session under
 * "selectedFiles", and the localized texts for the page are set by GUI.
 */
package se.c2.airport.bong.actions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.business.archive.Archive;
import se.c2.business.archive.ArchiveDirectory;
import se.c2.business.archive.ArchiveFile;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;

public class UnpackInsert extends EngineAction {

	private Logger logger = LoggerFactory.getLogger(this.getClass().getName());

	@Override
	public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException, ServletException {

		// This is null when no archive list is in the session; getChosenFiles then returns an
		// empty list instead of failing.
		List<Archive> archives = (List<Archive>) request.getSession().getAttribute("archives");

		List<ArchiveFile> chosenFiles = getChosenFiles(request.getParameterNames(), archives);

		HttpSession session = request.getSession();

		// Stored in the session rather than the request so the selection is still there on a later
		// request.
		session.setAttribute("selectedFiles", chosenFiles);

		request.setAttribute("path", session.getAttribute("path"));
		request.setAttribute("noFiles", chosenFiles.isEmpty());
		request.setAttribute("operation", "fileTools");
		request.setAttribute("pageName", "fileTools");

		// An empty selection switches the intro text to its no-files variant.
		GUI(request, chosenFiles.isEmpty());

		return mapping.findForward("success");
	}

	private void GUI(HttpServletRequest request, boolean noFiles) {
		request.setAttribute("insertArchiveHeader", RM.getString("GUI_Unpack", "insertFiles"));
		request.setAttribute("intro", RM.getString("GUI_Unpack", ((noFiles) ? "insertFilesIntroNoFiles" : "insertFilesIntro")));
		request.setAttribute("yes", RM.getString("GUI_Statistic", "searchPart.radioYes"));
		request.setAttribute("no", RM.getString("GUI_Statistic", "searchPart.radioNo"));
		request.setAttribute("all", RM.getString("GUI_Unpack", "insertFilesAllFolders"));
		request.setAttribute("selected", RM.getString("GUI_Unpack", "insertFilesSelectedFolders"));
		request.setAttribute("pleaseChooseFolder", RM.getString("GUI_Unpack", "insertFilesPleaseChooseFolder"));
		request.setAttribute("chooseFolder", RM.getString("GUI_Unpack", "insertFilesChooseFolder"));
		request.setAttribute("files", RM.getString("GUI_Unpack", "insertFilesFiles"));
		request.setAttribute("folders", RM.getString("GUI_Unpack", "insertFilesFolders"));
		request.setAttribute("continue", RM.getString("GUI_Buttons", "Continue"));
		request.setAttribute("done", RM.getString("GUI_Unpack", "insertFilesDone"));
		request.setAttribute("doneButtonAnother", RM.getString("GUI_Unpack", "insertFilesDoneButtonAnother"));
		request.setAttribute("doneButtonGoToContent", RM.getString("GUI_Unpack", "insertFilesDoneButtonGoToContent"));

		String folderSelectedMessage = RM.getString("FormOperations", "adminFolderSelectedMessage");

		// The page links from between the two halves of the message, so the attributes are set
		// only when the text splits into exactly two parts. A message with no colon, or with more
		// than one, leaves both attributes unset.
		String[] folder = folderSelectedMessage.split(":");

		//Set two attributes from the original admin folder selected message. Thereby the page will be able to add a link between the message texts from here.
		if (folder.length == 2) {
			request.setAttribute("folderSelectedMessage1", folder[0] + ": ");
			request.setAttribute("folderSelectedMessage2", " " + folder[1]);
		}
	}

	/**
	 * Resolves each parameter named like "file_0,2,1" against the archive trees, ignoring all
	 * other parameter names. The first number picks the archive, each middle number picks a
	 * subdirectory, and the last number picks a file in the directory reached. For "file_0,2,1"
	 * the method takes archive 0, then its directory 2, then file 1 of that directory. These index
	 * paths are the ones UnpackPrepare.fixPaths assigns.
	 */
	private List<ArchiveFile> getChosenFiles(Enumeration parameters, List<Archive> archives) throws NumberFormatException {

		List<ArchiveFile> chosenFiles = new ArrayList<ArchiveFile>();

		while (parameters.hasMoreElements()) {
			String fileSelected = (String) parameters.nextElement();

			// The pattern requires at least two numbers (archive plus file), so "file_3" is
			// ignored.
			if (archives != null && fileSelected.matches("^file_([0-9]+,)+[0-9]+")) {

				try {
					String[] path = fileSelected.split("_")[1].split(",");
					ArchiveDirectory archiveDirectory = archives.get(Integer.valueOf(path[0]));

					int index = 0;
					// Every index except the last descends one directory level. The last one stays
					// in index and is used as the file position afterwards.
					for (int i = 1; i < path.length; i++) {
						index = Integer.valueOf(path[i]);
						if (i != path.length - 1) {
							archiveDirectory = archiveDirectory.getDirs().get(index);
						}
					}

					ArchiveFile file = archiveDirectory.getFiles().get(index);

					chosenFiles.add(file);
				} catch (IndexOutOfBoundsException e) {
					logger.warn("Selected file does not match the archive list: " + fileSelected);
				}
			}
		}

		return chosenFiles;
	}
}
