/*
 * Mutable holder for one content-provider row: the user, the folder path and two publishing
 * figures kept as strings.
 */
package se.c2.web.contentProvider.include;

import se.c2.business.entity.user.User;

public class VOContentProvider { 	
	
	private User user;
	private String folderPath;	
	private String sentForPublishCount;	
	private String sentForPublish;
	
	public VOContentProvider(){}
	
	/**
	 * The fourth argument fills sentForPublish; ContentProviderList passes the latest LAST_UPDATED
	 * date there and the asset count as sentForPublishCount.
	 */
	public VOContentProvider(User user,String folderPath,String sentForPublishCount,String sentForPublish) {
		super();
		this.user = user;
		this.folderPath = folderPath;
		this.sentForPublishCount = sentForPublishCount;		
		this.sentForPublish =  sentForPublish;		
	}

	public void setUser(User user) {
		this.user = user;
	}
	public void setFolderPath(String folderPath) {
		this.folderPath = folderPath;
	}
	public void setSentForPublish(String sentForPublish) {
		this.sentForPublish = sentForPublish;
	}
	public void setSentForPublishCount(String sentForPublishCount) {
		this.sentForPublishCount = sentForPublishCount;
	}
	public User getUser() {
		return user;
	}
	public String getFolderPath() {
		return folderPath;
	}
	public String getSentForPublish() {
		return sentForPublish;
	}
	public String getSentForPublishCount() {
		return sentForPublishCount;
	}
}
