/*
 * Holds one folder tree node together with its level, its father's id and whether it is marked.
 * getFolderStatus turns the mark into "checked" or an empty string.
 */
package se.c2.web.role.assetsaccess.util;

import se.c2.business.entity.tree.XMTreeNode;

public class FolderTreeUtil {
	public static final String FOLDER_STATUS_SELECTED = "checked";
	private XMTreeNode folder;
	private Integer level;
	/**
	 * var denoting status of access that a TreeFolder can have
	 */
	private boolean isMarked;
	/**
	 * Variable holding the value of Folder Father Id
	 */
	private int folderFatherId;

	/**
	 * Leaves folderFatherId at 0 until setFolderFatherId is called.
	 */
	public FolderTreeUtil(XMTreeNode folder, Integer folderLevel, boolean isMarked)
	{
		this.folder = folder;
		this.level = folderLevel;
		this.isMarked = isMarked;
	}
	
	public FolderTreeUtil(XMTreeNode folder, Integer folderLevel, int folderFatherId, boolean isMarked)
	{
		this.folder = folder;
		this.level = folderLevel;
		this.folderFatherId = folderFatherId;
		this.isMarked = isMarked;
	}

	public void setLevel(Integer lv) {
		level = lv;
	}
	public void setFolder(XMTreeNode folder) {
		this.folder = folder;
	}
	public void setFolderAsSelected() {
		this.isMarked = true;
	}
	public void setFolderAsUnSelected() {
		this.isMarked = false;
	}
	public void setFolderFatherId(int fatherId) {
		this.folderFatherId = fatherId;
	}

	public Integer getLevel() {
		return level;
	}
	public XMTreeNode getFolder() {
		return folder;
	}
	public int getFolderFatherId() {
		return folderFatherId;
	}
	/**
	 * Returns FOLDER_STATUS_SELECTED when marked and "" otherwise, so callers get a string in both
	 * cases.
	 */
	public String getFolderStatus() {
		String status = "";
		if(isMarked)
		{
			status = FolderTreeUtil.FOLDER_STATUS_SELECTED;
		}
		return status ;

	}
	
	public boolean isFolderSelected()
	{
		return this.isMarked;
	}
	
}
