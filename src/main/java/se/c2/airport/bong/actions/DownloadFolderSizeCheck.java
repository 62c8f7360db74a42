package se.c2.airport.bong.actions;

import java.io.File;
import java.io.IOException;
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
import se.c2.business.entity.tree.TreeModelFactory;
import se.c2.business.entity.tree.XMTreeNode;
import se.c2.business.hierarchy.FileLibraryAdmin;
import se.c2.business.hierarchy.HierarchyException;
import se.c2.business.hierarchy.PathHierarchyException;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;

/**
 * Class for handling folder download size check requests, to estimate size before
 * triggering the actual download. The class will find the folder node in the tree
 * that matches the given path and check the total size of all subassets for "Customized 
 * Customizable/Original Style format" files associated with the assets, as well
 * as the assets in subfolders for the node, in case a deep download has been requested.
 * The total size will be returned to the client in the form (for instance) "~12 KB".
 */
public class DownloadFolderSizeCheck extends EngineAction {
	/**
	 * Logger for this class
	 */
	private final Logger logger = LoggerFactory.getLogger(this.getClass().getName());

	/**
	 * Processes the request.
	 * 
	 * @param mapping The ActionMapping used to select this instance.
	 * @param form The ActionForm
	 * @param request The HTTP Request we are processing
	 * @param response The HTTP Response we are producing
	 * @return Action forward depending on if the operation succeeded or not.
	 * @exception IOException
	 * @exception ServletException
	 *
	 */
	@Override
	public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) 
			throws IOException, ServletException {
		String path = (String) request.getSession().getAttribute("path");
		try {
			boolean entireTree = Boolean.valueOf(request.getParameter("entireTree"));
			boolean downloadFiles = Boolean.valueOf(request.getParameter("downloadFiles"));
			XMTreeNode node = getFolderNode(path);	
			File storage = getStorage();
			long size = calcSize(storage, downloadFiles, entireTree, node, "");
			String displaySize = getDisplaySize(size);
			request.setAttribute("size", displaySize);
			return mapping.findForward("success");
		} catch (HierarchyException ex) {
			logger.error("Failed to find the path " + path, ex);
			return mapping.findForward("error");
		}
	
	}

	/**
	 * Calculate the total sum of the size of the associated files of all relevant assets, 
	 * for the given node. This method is called recursively, in the case that {@code#entireTree}
	 * is set to true and thus also the assets in the subtree of the tree under this node
	 * should be checked.
	 * @param storage The root directory where all the notion files are located.
	 * @param downloadFiles Whether files should be downloaded or not.
	 * @param entireTree Whether the whole tree below this node should be downloaded or not.
	 * @param node The current folder node.
	 * @param pathSoFar The path collected so far.
	 * @return As explained above.
	 */
	private long calcSize(File storage, boolean downloadFiles, boolean entireTree, XMTreeNode node, 
			String pathSoFar) {
		pathSoFar += node.getName() + "/";
		long size = 0;
		if (downloadFiles) {
			List<Asset> assetsInFolder = TreeModelFactory.getAssetsFromNode(node.getId());
			for (Asset asset : assetsInFolder) {
				String fileName = asset.getCustomFieldValue(98);
				int extensionPos = fileName.lastIndexOf('.');
				String ext = "";
				if (extensionPos != -1) {
					ext = fileName.substring(extensionPos);
				}
				File originalFormat = new File(storage, "5_" + asset.getAssetId() + ext);
				if (originalFormat.exists()) { 
					size += originalFormat.length();
				}
			}
			if (entireTree) { // recurse
				for (XMTreeNode child : node.getChildren()) {
					size += calcSize(storage, downloadFiles, entireTree, child, pathSoFar);
				}
			}
		} else {
			size = 0;
		}
		return size;
	}
	
	/**
	 * Returns the filesize as an approximating human readable string
	 * using the largest unit in which the size is at least one,
	 * whereas for instance the actual size is 12345 bytes, this method
	 * will return "~12 KB". For sizes below one KB 'Almost nothing' is
	 * returned as a string.
	 * @param size The file size in bytes.
	 * @return As explained above.
	 */
	private String getDisplaySize(long size) {
		double gb = size / Math.pow(2, 30);
		double mb = size / Math.pow(2, 20);
		double kb = size / Math.pow(2, 10);
		String displaySize;
		if (gb >= 1) {
			displaySize = "~" + Math.round(gb * 10.0) / 10.0 + " GB";
		} else if (mb >= 1) {
			displaySize = "~" + Math.round(mb) + " MB";
		} else if (kb >= 1) {
			displaySize = "~" + Math.round(kb) + " KB";
		} else {
			displaySize = RM.getString("GUI_Download", "Size.AlmostNothing", "Almost nothing");
		}
		return displaySize;
	}
	
	/**
	 * Gets the node that is the last path component of the tree path using the
	 * path stored in the session. 
	 * @param path Path to the folderindicating where the user currently is.
	 * @return The folder node corresponding to the path, e.g. "\\Home\\folder".
	 * @throws HierarchyException
	 * @throws PathHierarchyException
	 */
	private XMTreeNode getFolderNode(String path) throws HierarchyException, PathHierarchyException {
		FileLibraryAdmin fla = new FileLibraryAdmin();
		TreePath tp = fla.getTreePath(path);
		return (XMTreeNode) tp.getLastPathComponent();
	}
	
	/**
	 * Returns the {@link File} object of the Storage folder.
	 * @return The java.io.{@link File} object of the Storage folder.
	 */
	private File getStorage() {
		return new File(AirportContext.context().getFileRepositoryManager().getFileRepository(5).getAbsoluteUNC());
	}
}
