package se.c2.business.publication;

import com.google.common.base.Strings;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.distributionlists.DistributionListMember;
import se.c2.business.entity.distributionlists.DistributionListMemberCollection;
import se.c2.business.entity.user.Session;
import se.c2.business.entity.user.User;
import se.c2.business.entity.user.UserCollection;
import se.c2.business.messaging.MessagingFacade;
import se.c2.business.results.AssetSet;
import se.c2.business.selection.SelectionFacade;
import se.c2.business.util.BusinessConstants;
import se.c2.exceptions.publication.FatalPublicationException;
import se.c2.exceptions.publication.PublicationException;
import se.c2.util.resources.RM;
import se.c2.web.notifications.PublicationNotifications;
import se.c2.web.publish.forms.PublicationForm;

/**
 * Facade class responsible for the business logic regarding the management
 * of a publication.
 */

public final class PublicationFacade {

	private Session session;
	private Publication publication;
    private static Logger logger = LoggerFactory.getLogger( PublicationFacade.class );	
	
	public PublicationFacade () {
	
	}

	public PublicationFacade(Session session) {

		setSession(session);
	}
	
	public void setSession( Session session ) {
		
		this.session = session;
	}
	

	public Session getSession() {
		return session;
	}
    
	/**
	 * Create a new Publication with assets
	 * @return the created publication
	 * @throws PublicationException
	 */
    public Publication createPublication() throws PublicationException, FatalPublicationException{

		AssetSet assets = getAssetsFromSelectionWithRetry();
        Publication myPublication = AirportContext.context().getPublicationManager().createPublication(new Integer(this.session.getSessionId()));
        myPublication.setAssetSet(assets);
        myPublication.setEditorUser(this.session.getUser());
        return myPublication;

    }

    public void updatePublication(Publication publication) {

		AirportContext.context().getPublicationManager().updatePublication(publication);
    }    

    public void savePublication(Publication publication) throws PublicationException, FatalPublicationException {

        AirportContext.context().getPublicationManager().storePublication(publication);
    }   

	public Publication getPublication(Integer publicationId) throws FatalPublicationException {
		return AirportContext.context().getPublicationManager().getPublication(publicationId, Integer.valueOf(this.session.getSessionId()));
	}

	public void addAssetsToPublication(Publication publication)
			throws FatalPublicationException, PublicationException {

		  //get the actual assets from the user selection
		  publication.setAssetSet(
				  	SelectionFacade.getActiveAssetSet(this.session)
				  	);

	}

    public PublicationCollection getAllPublications() throws FatalPublicationException {
    	return getAllPublications("publicationId");
    }
  
    
    public PublicationCollection getAllPublications(String criteria) throws FatalPublicationException {
	
		return AirportContext.context().getPublicationManager().getAllPublications(criteria);
	
	}    
   
    
    public PublicationCollection getAllPublicationsByRole(String criteria, String actualRole) throws FatalPublicationException {
        return AirportContext.context().getPublicationManager().getAllPublicationsByRole(criteria, actualRole);
     }  
    
    
	public void removePublications(Map<String, String[]> params) throws PublicationException, FatalPublicationException {
		
		PublicationCollection pc = getAllPublications();
		
		List<String> pubList = getDeletablePublications(pc, params);
		
		this.removePublications(pubList);
	}
	

	private void removePublications(List<String> pubList)
			throws NumberFormatException, PublicationException {

		//mark error to control exceptions in loop
		boolean errorOcurred = false;
		PublicationException ex = null;
		for (String publicationId : pubList) {
			try {
				
				this.removePublication(new Integer(publicationId));
			} catch (PublicationException pe){
				logger.error("Failed to remove publication "+publicationId,pe);
				errorOcurred = true;
				ex = pe;
			}
		}
		// rethrow exception publication to  be able to control it on the upper layer
		if(errorOcurred){
			throw ex;
			
		}
	}


 
	private List<String> getDeletablePublications( PublicationCollection pc, Map<String,String[]> params ) {
		
		List<String> pubList = new ArrayList<String>();			
		if( pc != null ) {
			for (Publication p : pc ) {	
				String pubId = p.getPublicationId().toString();		
				String[] pcheckBox = params.get("checkBox" + pubId);
				if (pcheckBox != null){
					if (pcheckBox[0] != null){
						if (pcheckBox[0].equals("ok")){
							pubList.add(pubId);
						}
					}
				}
			}
		}
		
		return pubList;
	}


	
	public void loadPublicationParameters(Publication pub, String action, PublicationForm publicationForm, HttpServletRequest request, boolean shouldSaveUser ) throws FatalPublicationException, NumberFormatException{
		
		  
		String dateFormat = request.getParameter("dateFormat");
		
		pub.setBeginDate(publicationForm.getStartDate(),dateFormat); 
		pub.setEndDate(publicationForm.getEndDate(),dateFormat );		
		pub.setProjectName(publicationForm.getProject()); //"PUBLICATION_REFERENCE_NUMBER"	
		pub.setMessage( replaceCharacters( publicationForm.getMessage() ) ); //"MESSAGE"		
        pub.setInvoice(false); //"NO_DOCUMENT" 

        pub.setEditorUser(session.getUser());
             
        pub.setNotifyUser(!Strings.isNullOrEmpty(publicationForm.getEmail()));
        pub.setAnonymous(Boolean.valueOf(publicationForm.getAnonymous()));
        
        //when a distribution list is selected, get its users and associate them to the publication
        
		if (!Strings.isNullOrEmpty(publicationForm.getDistributionList()) &&
				!"none".equals(publicationForm.getDistributionList())) {
			
			pub.setNotifyUser(true);

			pub.setCompanyName("");
		
			//"PUBLICATION_NAME"
			pub.setName("");

			if (shouldSaveUser){
				List<User> pubUsers = getDistributionListUsers(publicationForm
						.getDistributionList());
				
				pub.setRecipients(pubUsers);
				
			}
			pub.setEmail(publicationForm.getDistributionList()); 
			

			
		//"Navigate" is the case where the user is in the overview page and he requets the publication again
		} else {		

			pub.setCompanyName(publicationForm.getCompanyName()); //"COMPANY_NAME"			
			pub.setName(publicationForm.getName()); //"PUBLICATION_NAME"
			if ( !"Navigate".equals( action ) ) {
				pub.setEmail(publicationForm.getEmail()); //"EMAIL"
			}
			
			if (shouldSaveUser){
				
				if("publish".equals( action ) ){
					
					User pubUser = AirportContext.context().getUserManager().createNewUser(publicationForm.getEmail());
					
					pub.setUserName(pubUser.getLogin());//"USERNAME"
					pub.setPassword(pubUser.getPassword());//"PASSWORD"				
				
				} else {
					
					pub.setUserName(Strings.nullToEmpty(request.getParameter("userName")));//"USERNAME"
					pub.setPassword(Strings.nullToEmpty(request.getParameter("password")));//"PASSWORD"
				}
			}
		}

	}

	private List<User> getDistributionListUsers(String distributionListId) {
		
		List<User> pubUsers = new ArrayList<User>();
		DistributionListMemberCollection members = AirportContext.context()
				.getDistributionListManager().getDistributionMembers(distributionListId);
		User user;
		for (DistributionListMember member : members) {
			// type 0: member given by name and email, type 1: member given by user login
			if( member.getMemberType() == 0) {
				pubUsers.add(this.createPublicationUser(member.getMemberName(), member.getMemberEmail()));
			} else if (member.getMemberType() == 1) {
				user = AirportContext.context().getUserManager().getUser(member.getMemberLogin());				
				if (user != null) {
					pubUsers.add(this.createPublicationUser(user.getName(), user.getEmail()));
				}
			}
		}
		
		return pubUsers;
	}
	
	/**
	 * Creates a new user for publications
	 * @return the created user
	 */
	private User createPublicationUser(String name, String email){
		
		
		User pubUser = AirportContext.context().getUserManager().createNewUser(email);

		pubUser.setEmail(email);
		pubUser.setName(name);   
		
		return pubUser;
	}
	
	public void removePublication(Integer publication_id) throws PublicationException, FatalPublicationException {
						
        UserCollection users = AirportContext.context().getUserManager().retrieveUsersbyPublicationId(publication_id);        
		
		logger.info("Removing publication {}", publication_id);
		AirportContext.context().getPublicationManager().deletePublicationId(publication_id);
        
        for (User user : users){  
        	logger.info("Removing user {}",user.getLogin());
        	AirportContext.context().getUserManager().deleteUserLogin(user.getLogin());
        }        
	}

	/**
	 * Get publication using session id and publication id
	 * @param session
	 * @param publicationId
	 * @throws FatalPublicationException 
	 */
	public PublicationFacade(Session session, Integer publicationId) throws FatalPublicationException {
		super();
		this.session = session;

		Integer sid = new Integer(session.getSessionId());

		this.publication = AirportContext.context()
				.getPublicationManager().getPublicationWithActiveAssets(publicationId, sid);
		
	}

	/**
	 * @return the publication
	 */
	public Publication getPub() {
		return publication;
	}

	/**
	 * @param criteria the sort criteria to set
	 */
	public void setSortCriteria(Integer criteria) {
		this.publication.setSortCriteria(criteria);
	}
	
	/**
	 * Gets active assets of a publication
	 * @param publication
	 * @return Asset set of active assets
	 * @throws FatalPublicationException 
	 */
	public AssetSet getActiveAssets(Publication publication) throws FatalPublicationException{
		return publication.getAssetSetPublication().getAssetSet();
	}
	
	/**
	 * Creates a compressed file of the publication
	 * @param publication
	 * @param action
	 * @throws UnsupportedEncodingException 
	 */
	public void createZipFile(Publication publication, String action) throws UnsupportedEncodingException{
		
		logger.debug("PubFacade: CreateZipFile with action = :"+action);
		boolean generateZip = RM.getString("Settings", "generatePublicationZip").equals("yes");
		boolean enoughPublicationSize = shouldCompress(publication);

		logger.debug("PubFacade: CreateZipFile:" + generateZip + ",AboveMinPubSize:" + enoughPublicationSize);
		
		PublicationNotifications notification = new PublicationNotifications();
		
		if (generateZip && enoughPublicationSize){
			
			notification.notifyModification(publication, "started");
			
			MessagingFacade mf = new MessagingFacade();
			try{
				AirportContext.context().getPublicationManager().updateEntityStatus(action, publication);
				mf.sendPublication(publication.getPublicationId());
			}catch (Exception e){
				logger.error("Error trying to send the publication zip file task!", e);				
			}

		} else {

			if (action.equals("InQueue")){
				
				notification.notifyCreation(publication, "ended");
				
			} else {
				
				notification.notifyModification(publication, "ended");
			}
		}
	}
	
	/**
	 * Checks whether the publication reaches the configured minimum size for compression
	 * @param publication
	 * @return true if the publication should be compressed
	 * @throws NumberFormatException
	 */
	private boolean shouldCompress(Publication publication)
			throws NumberFormatException {
	
		int minimumPublicationSizeForZip = Integer.parseInt(
				RM.getString("Settings", "minimumPublicationSizeForZip"));
		int publicationSize;
		try{
			publicationSize = getPublicationSize(publication);
		} catch ( FatalPublicationException pe ){
			publicationSize = 0;
		}


		return publicationSize >= minimumPublicationSizeForZip;
	}
	
	/**
	 * Gets the size of a publication in KB
	 * @param publication
	 * @return publication size in KB
	 * @throws FatalPublicationException 
	 */
	private int getPublicationSize(Publication publication) throws FatalPublicationException{

		AssetSet assetSet = publication.getAssetSetPublication().getAssetSet();
		long size=0;
				
		for (Asset asset: assetSet.getAssets()){
			
			String sizeStr = asset.getCustomFieldValue(BusinessConstants.SIZE);
			
			if (sizeStr != null) {
			
				try{
					int idx = sizeStr.indexOf( '.' );
					if ( idx > 0 ) {
						//Remove .00 or other decimal values, if there are any
						sizeStr = sizeStr.substring(0, idx);
					}
					size = size + Long.parseLong(sizeStr);
				}catch (NumberFormatException nfe){
					logger.debug("Asset "+ asset.getAssetId() + " size is not a number!");
				}
			}else{
				logger.debug("Asset " + asset.getAssetId() + "has no size set on database!");
			}
		}
		return (int) (size/1024);
	}
	

	/**
	 * Assigns the next publication id to the publication
	 * @param pub
	 */
	public void setPublicationId(Publication pub) {

		//get new publication id
		pub.setNewPublicationId(PublicationManager.getNextPublicationId());

	}

	/**
	 * Escapes single quotes in the message by doubling them
	 * @param message
	 * @return processed String
	 */
	private String replaceCharacters(String message) {		
		return Strings.nullToEmpty(message).replace("'", "''");		
	}
	

	/**
	 * Get assets from selection retrying if first time fails
	 * @return the selected assets
	 */
	private AssetSet getAssetsFromSelectionWithRetry() {
		
		AssetSet assets = this.session.getActiveSelection().getAssets();
		
		//if no assets try again
		if(assets == null || assets.size()==0 ){
			logger.warn("No assets in selection, tries again...");
			assets = this.session.getActiveSelection().getAssets();
		}
		
		//if it doesnt work stop and throw exception
		if(assets == null || assets.size()==0 ){
			throw new PublicationException("noAssetsSelected");
		}
		
		return assets;		
	}
}
