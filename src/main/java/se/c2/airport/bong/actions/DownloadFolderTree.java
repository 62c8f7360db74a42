package se.c2.airport.bong.actions;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.tree.TreePath;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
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
import se.c2.web.actions.EngineAction;

/**
 * Class for downloading an entire directory of assets, downloading 
 * the associated notion file of each asset and and zipping the assets
 * into a zipfile so that the user can download it directly, without
 * having to archive it afterwards.
 *
 */
public class DownloadFolderTree extends EngineAction {
    private static final Logger logger = LoggerFactory.getLogger(DownloadFolderTree.class);

    /**
     * Streams the folder given by the session path to the client as a zip file,
     * optionally with its files and its whole subtree.
     * @param mapping The ActionMapping used to select this instance.
     * @param form	The ActionForm
     * @param request The HTTP Request we are processing
     * @param response The HTTP Response we are producing
     * @return Action forward depending on if the operation succeeded or not.
     * @exception IOException
     * @exception ServletException
     */
    @Override
	public ActionForward process(ActionMapping mapping, ActionForm form,
        HttpServletRequest request,
        HttpServletResponse response) throws IOException, ServletException {
    	
		String path = (String) request.getSession().getAttribute("path");
		try {
			FileLibraryAdmin fla = new FileLibraryAdmin();
			TreePath tp = fla.getTreePath(path);
			XMTreeNode node = (XMTreeNode) tp.getLastPathComponent();
			String name = node.getName();
			response.setContentType("application/zip");
			response.setHeader("Content-Disposition", "attachment;filename=\"" + name + ".zip\"");
	
			try (OutputStream out = response.getOutputStream()) {
				boolean entireTree = Boolean.valueOf(request.getParameter("entireTree"));
				boolean downloadFiles = Boolean.valueOf(request.getParameter("downloadFiles"));
				streamZipfile(node, out, entireTree, downloadFiles);
			}
		} catch (HierarchyException ex) {
			logger.error("Failed to find the path " + path, ex);
			return mapping.findForward("error");
		} catch (IOException | UncheckedIOException ioe) {
			// the zip was being sent: no page can follow it
			logger.error("Failed make zip file " + path, ioe);
		}
		return null; // null because a file is sent as response and a ForwardAction can not be returned
    }

	/**
	 * Iterates over the folder tree of files and folders, and archives it into
	 * a zipfile and streams it to the client.
	 * @param node The folder node based on the path.
	 * @param out The OutputStream with which the data is to be written.
	 * @throws IOException
	 */
	private void streamZipfile(XMTreeNode node, OutputStream out, boolean entireTree, boolean downloadFiles) throws IOException {
        try (final ZipArchiveOutputStream zipOut = new ZipArchiveOutputStream(out)) {
    		String storage = AirportContext.context().getFileRepositoryManager().getFileRepository(5).getAbsoluteUNC() + File.separator;
       		addArchiveEntries(zipOut, storage, node, "", entireTree, downloadFiles);
            zipOut.finish();        	
        }
	}

	/**
	 * Creates an ArchiveEntry for every file used as input to the zip
	 * file.
	 * @param zipOut 
	 * @param storageDir The directory where the assets should be found.
	 * @param node The current folder node 
	 * @param curDirPath The path up to this node which this ArchiveEntry belongs to.
	 */
	private void addArchiveEntries(ZipArchiveOutputStream zipOut, String storageDir, XMTreeNode node, 
				String curDirPath, boolean entireTree, boolean downloadFiles) {
		if (!curDirPath.isEmpty()) {
			curDirPath += "/";
		}
		curDirPath += node.getName();
			
		if (downloadFiles) {
			List<Asset> assetsInFolder = TreeModelFactory.getAssetsFromNode(node.getId());
			for (Asset asset : assetsInFolder) {
   				String fileName = asset.getCustomFieldValue(98);
   				String ext = "";
   				int extensionPos = fileName.lastIndexOf('.');
   				if (extensionPos != -1) {
   					ext = fileName.substring(extensionPos);
   				}
   				File originalFormat = new File(storageDir + "5_" + asset.getAssetId() + ext);
   				if (originalFormat.exists()) { 
   					makeArchiveEntry(zipOut, originalFormat, curDirPath, fileName);
   				}
			}
		} else {
			makeFolderArchiveEntry(zipOut, curDirPath);
		}
		if (entireTree) { // recurse
			for (XMTreeNode child : node.getChildren()) {
				addArchiveEntries(zipOut, storageDir, child, curDirPath, entireTree, downloadFiles);
			}
		}
	}
	
	/**
	 * Creates a {@link ArchiveEntry} using the file as data and writes it
	 * to the output stream.
	 * @param zipOut
	 * @param originalFormat The file in Notion format from which the archive entry will be created.
	 * @param curDirPath The current directory path.
	 * @param fileName The name of the file to be used for the archive entry.
	 */
	private void makeArchiveEntry(ZipArchiveOutputStream zipOut, File originalFormat, 
				String curDirPath, String fileName) {
		try {
			ArchiveEntry ae = zipOut.createArchiveEntry(originalFormat, 
					curDirPath + "/" +  fileName);
			zipOut.putArchiveEntry(ae);
			try (InputStream inputStream = new FileInputStream(originalFormat)) {
				byte[] bytes = new byte[1024];
				int read = 0;
				while ((read = inputStream.read(bytes)) != -1) {
					zipOut.write(bytes, 0, read);
				}
			}
			zipOut.closeArchiveEntry();
		} catch (IOException ioe) {
			throw new UncheckedIOException("Error when writing archive entry for " + originalFormat.getName(), ioe);
		}
	}
	
	/**
	 * Creates a {@link ArchiveEntry} for the current directory, using the
	 * given directory path, and writes it to the output stream.
	 * Used when only folders are archived, with the downloadFiles flag
	 * set to false.
	 * @param zipOut
	 * @param curDirPath The current directory path used as name for the Archive entry directory.
	 */
	private void makeFolderArchiveEntry(ZipArchiveOutputStream zipOut, String curDirPath) {
		try {
			ArchiveEntry ae = new ZipArchiveEntry(curDirPath + "/");
			zipOut.putArchiveEntry(ae);
			zipOut.closeArchiveEntry();
		} catch (IOException ioe) {
			throw new UncheckedIOException("Error when writing archive entry for directory with path: " + 
						curDirPath, ioe);
		}
	}
}
