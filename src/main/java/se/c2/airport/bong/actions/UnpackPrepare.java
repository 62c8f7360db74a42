/*
 * Opens each archive asset selected on the request and builds an in-memory tree of directories and
 * files with sizes for the unpack page. ZIP files are listed through their central directory, and
 * other formats through stream auto-detection. A stack of open directories rebuilds the hierarchy
 * from the flat entry list, and checkDir closes directories and totals their sizes. fixPaths then
 * gives every node a comma-separated index path. The resulting list is stored in the session for
 * UnpackInsert to resolve.
 */
package se.c2.airport.bong.actions;

import com.google.common.base.Strings;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Stack;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.archive.Archive;
import se.c2.business.archive.ArchiveDirectory;
import se.c2.business.archive.ArchiveFile;
import se.c2.business.entity.asset.Asset;
import se.c2.util.file.FileUtil;
import se.c2.util.resources.RM;
import se.c2.web.actions.EngineAction;

public class UnpackPrepare extends EngineAction {

	private final Logger logger = LoggerFactory.getLogger(this.getClass().getName());

	@Override
	public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException, ServletException {

		List<Asset> assets = getSelectedArchiveAssets(request);
		List<Archive> archives = new ArrayList<>();

		for (Asset asset : assets) {

			Archive archive = new Archive();
			archive.setName(asset.getCustomFieldValue(98));

			try {
				String input = Strings.nullToEmpty(asset.getRealPath("5"));

				// An asset whose file does not exist is skipped entirely and does not take an
				// archive index.
				if (Files.exists(Paths.get(input))) {
					archive.setFilePath(input);
					archive.setDirs(new ArrayList<ArchiveDirectory>());
					archive.setFiles(new ArrayList<ArchiveFile>());

					// Only a lowercase ".zip" suffix selects the ZIP reader. Every other file,
					// including ".ZIP", goes through format detection.
					boolean isZipfile = input.matches(".*\\.zip$");

					List<ArchiveEntry> entryList = new ArrayList<ArchiveEntry>();
					if (isZipfile) {
						entryList.addAll(getZipEntries(input));
					} else {
						entryList.addAll(getArchiveEntries(input));
					}

					Stack<ArchiveDirectory> dirStack = new Stack<ArchiveDirectory>();

					// Nesting relies on each directory entry coming before its contents. A file
					// whose parent directory is not on the stack lands at the archive root.
					for (ArchiveEntry ae : entryList) {
						String name = ae.getName();
						long size = ae.getSize();
						if (name.trim().matches("^__MACOSX.*")) {
							continue;
						}
						// An entry of unknown size (-1) is also below the 2 GiB bound, so it is
						// rejected too. The exception is caught below, so the whole archive gets
						// an error message instead of a tree.
						if (name.trim().matches(".*\\.(exe|bat|jar)$") && size < Math.pow(2, 30) * 2) {
							throw new ArchiveException("Archive contains invalid/disallowed files.");
						} else if (ae.isDirectory()) {
							ArchiveDirectory dir = new ArchiveDirectory();
							dir.setFiles(new ArrayList<ArchiveFile>());
							dir.setDirs(new ArrayList<ArchiveDirectory>());

							String[] nameArray = name.split("/");
							// For "docs/img/" the split gives ["docs","img"], so the name becomes
							// "img/". This trailing-slash form is what checkDir compares against.
							dir.setName(nameArray[nameArray.length - 1] + "/");

							checkDir(name, dirStack);

							if (dirStack.isEmpty()) {
								archive.getDirs().add(dir);
							} else {
								dirStack.peek().getDirs().add(dir);
							}
							// The new directory stays open, so following entries nest under it
							// until checkDir pops it.
							dirStack.push(dir);
						} else {
							String fileName = name.substring(name.lastIndexOf('/') + 1);
							ArchiveFile file = new ArchiveFile(fileName, name,
									checkSize(ae.getSize()), ae.getSize());

							checkDir(name, dirStack);

							if (dirStack.isEmpty()) {
								archive.getFiles().add(file);
							} else {
								dirStack.peek().getFiles().add(file);
							}
						}
					}
					// An empty name pops every remaining directory, so the directories still open
					// at the end also get their sizes.
					checkDir("", dirStack);
					// archives.size() is taken before the add, so the index path's first number
					// equals this archive's position in the list.
					fixPaths(archive, "" + archives.size());
					archives.add(archive);
				}
			} catch (ArchiveException | IOException ex) {
				archive.setErrorMsg("Could not open " + asset.getCustomFieldValue(Integer.valueOf(98)) + " for viewing");
				// Failed archives are still added, so the indices of the archives after them stay
				// correct.
				archives.add(archive);
				logger.error(
						"ArchiveException on asset with id: " + asset.getAssetId() + " caused by: " + ex.getMessage());
			}

		}

		request.setAttribute("operation", "fileTools");
		request.setAttribute("pageName", "fileTools");
		request.getSession().setAttribute("archives", archives);
		request.setAttribute("archives", archives);

		GUI(request);

		return mapping.findForward("success");
	}

	private List<Asset> getSelectedArchiveAssets(HttpServletRequest request) throws NumberFormatException {

		List<Asset> assets = new ArrayList<>();

		Enumeration parameters = request.getParameterNames();

		while (parameters.hasMoreElements()) {
			String archiveSelected = (String) parameters.nextElement();

			if (archiveSelected.matches(".*_[0-9]+")) {
				// For "archive_123" this reads asset id 123. Every parameter name ending in an
				// underscore and digits counts as a selection.
				int assetId = Integer.parseInt(archiveSelected.substring(archiveSelected.lastIndexOf('_')+1));

				assets.add(AirportContext.context().getAssetManager().getAsset(assetId));
			}
		}
		return assets;
	}

	/**
	 * -1 is the size archive entries report when it is unknown.
	 */
	public static String checkSize(long size) {
		return (size == -1) ? "Unknown" : FileUtil.getSizeAndUnit(size);
	}

	/**
	 * Read the archive entries and add them to a list to later be sorted into
	 * directories
	 *
	 * @param input name of the archive file
	 * @return list of archive entries within the archive file given
	 * @throws IOException
	 * @throws ArchiveException
	 */
	private List<ArchiveEntry> getArchiveEntries(String input) throws IOException, ArchiveException {
		List<ArchiveEntry> entryList = new ArrayList<>();

		// The buffered stream supplies the mark/reset support that the factory needs to sniff the
		// format. An unrecognized format throws ArchiveException.
		try (final FileInputStream fileInputStream = new FileInputStream(input);
				final BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
				final ArchiveInputStream inputStream = new ArchiveStreamFactory()
						.createArchiveInputStream(bufferedInputStream))
		{

			ArchiveEntry ae;
			while ((ae = inputStream.getNextEntry()) != null) {
				entryList.add(ae);
			}

		}

		return entryList;
	}

	private List<ArchiveEntry> getZipEntries(String input) throws IOException {
		List<ArchiveEntry> entryList = new ArrayList<>();

		try (ZipFile zipfile = new ZipFile(input)) {
			Enumeration<ZipArchiveEntry> entries = zipfile.getEntries();

			while (entries.hasMoreElements()) {
				ZipArchiveEntry zae = entries.nextElement();

				entryList.add(zae);
			}
		}

		return entryList;
	}

	/**
	 * Check the directory stack for directories left to be sorted into the new
	 * directory
	 *
	 * @param name directory to be sorted into
	 * @param dirStack directory stack
	 */
	private void checkDir(String name, Stack<ArchiveDirectory> dirStack) {
		// The expected parent is the second-to-last path segment. For "docs/img/a.png" it is
		// "img/", and for a top-level "a.png" it is "", which matches no directory. Matching uses
		// that last segment only, not the full path.
		String[] nameArray = name.split("/");
		String newDir = "";
		if (nameArray.length > 1) {
			newDir = nameArray[nameArray.length - 2] + "/";
		}

		// A popped directory is complete, and its subdirectories were popped and sized before it.
		// Summing children's byte sizes therefore gives its total.
		while (!dirStack.isEmpty() && !newDir.equals(dirStack.peek().getName())) {
			ArchiveDirectory toFix = dirStack.pop();
			long bytesize = 0;
			for (ArchiveFile f : toFix.getFiles()) {
				bytesize += f.getByteSize();
			}
			for (ArchiveDirectory d : toFix.getDirs()) {
				bytesize += d.getByteSize();
			}

			toFix.setByteSize(bytesize);
			toFix.setSize(checkSize(toFix.getByteSize()));
		}
	}

	/**
	 * Each file and subdirectory gets its parent's path plus its own list position. For example,
	 * file 1 in directory 2 of archive 0 gets "0,2,1", the form UnpackInsert parses.
	 */
	private void fixPaths(ArchiveDirectory dir, String pathSoFar) {
		for (int i = 0; i < dir.getFiles().size(); i++) {
			ArchiveFile f = dir.getFiles().get(i);

			f.setPath(pathSoFar + "," + i);
		}

		for (int j = 0; j < dir.getDirs().size(); j++) {
			ArchiveDirectory curDir = dir.getDirs().get(j);
			curDir.setPath(pathSoFar + "," + j);
			fixPaths(curDir, pathSoFar + "," + j);
		}
	}

	private void GUI(HttpServletRequest request) {
		request.setAttribute("unpackArchiveHeader", RM.getString("GUI_Unpack", "header"));
		request.setAttribute("selectAll", RM.getString("GUI_Unpack", "selectAll"));
		request.setAttribute("selectAllArchive", RM.getString("GUI_Unpack", "selectAllArchive"));
		request.setAttribute("selectAllDir", RM.getString("GUI_Unpack", "selectAllDir"));
		request.setAttribute("unpackButton", RM.getString("GUI_Unpack", "unpackButton"));

	}

}
