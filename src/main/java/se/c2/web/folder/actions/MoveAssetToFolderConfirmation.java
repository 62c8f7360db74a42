/*
 * Moves the active selection into the folder named by the "destinationPath" parameter and reports
 * the outcome. Assets in more than one folder are listed as invalid and left alone. Assets in
 * exactly one folder have their folders replaced by the destination and are listed as valid. Both
 * lists hold file names read from the FILE_NAME custom field. The invalid list is built first, and
 * the move happens while the valid list is built, before the page is shown.
 */
package se.c2.web.folder.actions;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.tree.TreePath;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.asset.Assets;
import se.c2.business.entity.user.role.Role;
import se.c2.business.hierarchy.FileLibraryAdmin;
import se.c2.business.hierarchy.HierarchyException;
import se.c2.business.selection.Selection;
import se.c2.business.util.BusinessConstants;
import se.c2.exceptions.user.SessionException;
import se.c2.web.actions.EngineAction;
import se.c2.web.folder.FolderPaths;

public class MoveAssetToFolderConfirmation extends EngineAction
{
	
    private static final Logger logger = LoggerFactory.getLogger(MoveAssetToFolderConfirmation.class);
	public ActionForward process(	ActionMapping mapping, ActionForm form, HttpServletRequest request,	HttpServletResponse response)
		throws IOException, ServletException
	{	
		String destinationPath = request.getParameter("destinationPath");
		String folderPath = FolderPaths.getPathNameToDisplay(destinationPath);
		try {
			// Session or hierarchy failures in either helper surface as IllegalStateException. If
			// the second helper throws, the moves it has already made are not undone here.
			request.setAttribute ("invalidFileNames", getFilesResidingInMultipleFolders());
			request.setAttribute ("validFileNames", getFilesResidingInSingleFolder(destinationPath));
		} catch (IllegalStateException e) {
			logger.error("", e);
			return mapping.findForward ("error");
		}
		request.setAttribute ("destinationPath", destinationPath);
		request.setAttribute ("folderPath", folderPath);
		return mapping.findForward ("success");
	}
	
	/**
	 * Counts the folders of each selected asset through the asset manager; a count above 1 marks
	 * the asset invalid. On SQLException the error is logged and the names collected so far are
	 * returned.
	 */
	private List<String> getFilesResidingInMultipleFolders() {
		List<Asset> invalidFiles = new ArrayList<Asset>();
		try {
			Selection activeSelection = engine.getActiveSelection();      
			for (Asset a : activeSelection.getAssets()) {
				int foldersCount = AirportContext.context().getAssetManager().getFoldersCount(a);

				if (foldersCount > 1) {
					invalidFiles.add(a);
				}
			}
		} catch (SessionException | HierarchyException e) {
			throw new IllegalStateException("unable to read the selected assets and their folders.", e);
		} catch (SQLException ex) {
            logger.error("unable to getFoldersCount.", ex);
        }
		// Lists.transform returns a lazy view, so the file-name function runs each time an element
		// of the view is read.
		return Lists.transform(invalidFiles, Assets.assetToCustomFieldValue(BusinessConstants.FILE_NAME));
	}


	/**
	 * Resolves the destination with a FileLibraryAdmin built for the current role. For each
	 * selected asset in exactly one folder, it replaces the asset's folders with the one-element
	 * destination list through setFoldersWithoutACL. Assets in zero folders fall into neither
	 * list. An SQLException is logged and the names moved so far are returned.
	 */
	private List<String> getFilesResidingInSingleFolder(String destinationPath) {
		ArrayList<Asset> validFiles = new ArrayList<Asset>();

		Role role = AirportContext.context().getRoleManager().getRoleInstance(engine.getRole());
		FileLibraryAdmin fla = new FileLibraryAdmin(role);

		try {
			TreePath destination = fla.getTreePath(destinationPath);
			List<TreePath> destinations = Arrays.asList(destination);
			Selection activeSelection = engine.getActiveSelection();

			for (Asset a : activeSelection.getAssets()) {
				int foldersCount = AirportContext.context().getAssetManager().getFoldersCount(a);

				if (foldersCount == 1) {
                    logger.debug("Asset belongs to a single folder");
                    AirportContext.context().getAssetManager().setFoldersWithoutACL(destinations, a);
                    validFiles.add(a);
                    logger.info("Moved " + a);
				}
			}
		} catch (SessionException | HierarchyException e) {
			throw new IllegalStateException("unable to move the selected assets.", e);
		} catch (SQLException ex) {
            logger.error("unable to getFoldersCount.", ex);
        }
		return Lists.transform(validFiles, Assets.assetToCustomFieldValue(BusinessConstants.FILE_NAME));
	}
}
