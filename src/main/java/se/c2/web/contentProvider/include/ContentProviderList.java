/*
 * Builds per-user summaries of the assets filed under each user's folder inside the tree's
 * user-files folder, keyed by login. createContentPublicationRequestList collects the logins to
 * scan and passes them to createContentProviders. For each login, createContentProviders finds the
 * folder with getChild and fetches its assets for one status filter. When any assets exist, it
 * stores a VOContentProvider built from the asset count and the latest LAST_UPDATED date.
 * rejectedContentProviders does the same for one login with another filter, but records that
 * login's parent user.
 */
package se.c2.web.contentProvider.include;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.c2.AirportContext;
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.tree.TreeModelFactory;
import se.c2.business.entity.tree.XMTreeNode;
import se.c2.business.entity.user.User;
import se.c2.business.results.AssetSet;
import se.c2.business.util.BusinessConstants;

public class ContentProviderList {
	/**
	 * Shared by every call on one instance and returned directly, so entries accumulate across
	 * calls and a later entry for the same login replaces the earlier one.
	 */
	private final Map<String, VOContentProvider> list = new HashMap<String, VOContentProvider>();
	
	/**
	 * Filter value passed to TreeModelFactory.getAssetsSetFromNode by createContentProviders;
	 * REJECTED is the value used by rejectedContentProviders.
	 */
	private static final String REQUEST_FOR_PUBLISH = "1";
	private static final String REJECTED = "2";
	
	/**
	 * Linear scan that returns the first child whose name equals the login exactly, or null when
	 * none matches.
	 */
	public XMTreeNode getChild(List<XMTreeNode> children,String login) {
		for(XMTreeNode child:children){
			if(child.getName().equals(login)){
				return child;
			}
		}
		return null;
	}
	
	
	public static Map<String, VOContentProvider> createContentPublicationRequestList(User user){
		
		Map<String, VOContentProvider> displayList = new HashMap<String, VOContentProvider>();
			
		ContentProviderList contentProviderList = new ContentProviderList();
		
		// This branch runs only for a user who has parent-children and holds the superadmin
		// action; the user's own children are added below in every case, and a login reached twice
		// keeps a single entry.
		if(user.getParentChildren().size()>0 && user.getRoles().containAction("ENGINE.ROLEDETAILS.SUPERADMIN")){							
			displayList.putAll(contentProviderList.createContentProviders(user.getParentChildren()));			
			for(String userId:user.getParentChildren()){
				User usertmp = AirportContext.context().getUserManager().getUser(userId);
				List<String> childList = usertmp.getChildren();
				// getChildren can return null here, so the check guards the scan.
				if(childList!=null){
					displayList.putAll(contentProviderList.createContentProviders(childList));
				}
			}
		}
		
		if(user.getChildren().size()>0){
			displayList.putAll(contentProviderList.createContentProviders(user.getChildren()));
		}		
		return displayList;
	}
	
	public Map<String, VOContentProvider> createContentProviders(List<String> value){
		
		XMTreeNode userFilesFolder = TreeModelFactory.getUserFilesFolder();
		List<XMTreeNode> children = userFilesFolder.getChildren();		
		for(String login:value){
			XMTreeNode xmtTreeNode = getChild(children,login);
			if(xmtTreeNode!=null){
				String folderTmpPath = xmtTreeNode.getPath().toString();							
				AssetSet assetSet = TreeModelFactory.getAssetsSetFromNode(xmtTreeNode.getId(), REQUEST_FOR_PUBLISH);					
				// Folders whose asset set is null or empty produce no entry.
				if(assetSet!=null && assetSet.size()>0){	
					VOContentProvider vo = makeContentProvider(assetSet, login, folderTmpPath);
					list.put(login, vo);
				}				
			}
		}				
		return list;
	}
	
	public Map<String, VOContentProvider> rejectedContentProviders(String login){
		
		XMTreeNode userFilesFolder = TreeModelFactory.getUserFilesFolder();
		List<XMTreeNode> children = userFilesFolder.getChildren();		
		
		XMTreeNode xmtTreeNode = getChild(children,login);
		if(xmtTreeNode!=null){
			String folderTmpPath = xmtTreeNode.getPath().toString();							
			AssetSet assetSet = TreeModelFactory.getAssetsSetFromNode(xmtTreeNode.getId(), REJECTED);					
			if(assetSet!=null && assetSet.size()>0){	
				VOContentProvider vo = makeParentContentProvider(assetSet, login, folderTmpPath);
				list.put(login, vo);
			}				
		}					
		return list;
	}
	
	/**
	 * Unlike the list builders, returns a provider for any login, with no asset figures, and falls
	 * back to an empty folder path when the user has no folder.
	 */
	public static VOContentProvider createContentProviders(String login) {
		
		User user= AirportContext.context().getUserManager().getUser(login);
		String folderTmpPath = "";
	
		XMTreeNode xmtTreeNode = TreeModelFactory.getUserFilesFolder().getChild(login);
		if(xmtTreeNode!=null){
			folderTmpPath = xmtTreeNode.getPath().toString();
		}
		
		VOContentProvider vo = new VOContentProvider();
		vo.setUser(user);
		vo.setFolderPath(folderTmpPath);
		
		return vo;
	}
	
	/**
	 * Returns the LAST_UPDATED text of the asset whose date, parsed as yyyy-MM-dd, is latest;
	 * values that fail to parse are printed and skipped, and an empty set or no parseable value
	 * returns "". The comparison is strict, so of two equal dates the first one seen is kept.
	 */
	public String getLastDate(AssetSet assetSet){
		DateFormat d = new SimpleDateFormat("yyyy-MM-dd");  
		
		Date current = null;		
		Date latest;
		
		String currentString="";		
		String date;
	
		for(Asset asset:assetSet.getAssets()){						
			date = asset.getCustomFieldValueForList(BusinessConstants.LAST_UPDATED);
			if(date!=null){
				try {
					latest = d.parse(date);					
					if(current == null|| latest.compareTo(current)>0){
						current=latest;
						currentString = date;
					}
				} catch (ParseException ex) {					
					ex.printStackTrace();
				}								
			}
		}		
		return currentString;
	}
		
	private VOContentProvider makeContentProvider(AssetSet assetSet,String login,String folderTmpPath){
		String lastUpdate = getLastDate(assetSet);						
		String sentForPublishCount = assetSet.size()+"";
					
		User user = AirportContext.context().getUserManager().getUser(login); 
		return new VOContentProvider(user,folderTmpPath,sentForPublishCount,lastUpdate);
	}
	
	/**
	 * Same figures as makeContentProvider, but the provider carries the login's parent user while
	 * the folder path stays the login's own folder.
	 */
	private VOContentProvider makeParentContentProvider(AssetSet assetSet,String login,String folderTmpPath){
		String lastUpdate = getLastDate(assetSet);						
		String sentForPublishCount = assetSet.size()+"";
						
		User parent = AirportContext.context().getUserManager().getUser(login).getParentUser();							
		return new VOContentProvider(parent,folderTmpPath,sentForPublishCount,lastUpdate);
	}
	
}
