package se.c2.business.login;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.entity.user.Session;
import se.c2.business.entity.user.User;
import se.c2.business.entity.user.role.Role;
import se.c2.business.publication.Publication;
import se.c2.exceptions.login.ChangePasswordException;
import se.c2.exceptions.login.IncorrectLoginException;
import se.c2.exceptions.login.LoginException;
import se.c2.exceptions.publication.FatalPublicationException;
import se.c2.exceptions.user.FatalSessionException;
import se.c2.exceptions.user.FatalUserException;
import se.c2.exceptions.user.InvalidPasswordException;
import se.c2.util.resources.RM;
import se.c2.web.login.forms.ChangeLoginForm;

/**
 * Login facade.
 */
public class LoginFacade {

	public final static int OK = -1;
	public final static int ERROR = 0;
	public final static int EXPIRED_PASSWORD_CAN_NEGLECT = 1;
	public final static int EXPIRED_PASSWORD_CAN_NOT_NEGLECT = 2;
	public final static int ACTIVE_PASSWORD = 3;
	
	private static final Logger logger = LoggerFactory.getLogger( LoginFacade.class );
	
	/**
	 * Implements business logic for doing a user login
	 * 
	 * @param username The user to log in
	 * @param password The user's password
	 * 
	 * @throws IncorrectLoginException When there's a problem login in.
	 * 
	 * @return Session The created session for the logged user if the login is succesful
	 */
	@Deprecated
	public static Session login(String username, String password) throws IncorrectLoginException {

		try {


			 if (password.isEmpty() || username.isEmpty() ||
					 username.indexOf('\'')>=0 ||
					 username.indexOf('"')>=0){
				 throw new IncorrectLoginException("incompleteData");
			 }
				 
			 //get the session
             return Session.begin(username, password);

		} catch(FatalSessionException e){

			// Logging of underlying exception
			logger.error( "Exception while trying to login!", e);

            throw new LoginException("unknownError");				
		}		
	}

	
	public static void isAValidUser(String login, String passwd) throws IncorrectLoginException{
		AirportContext.context().getUserManager().validateUser(login,passwd);

	}
	
	/**
	 * Implements business logic for changing a user's password
	 * 
	 * @param changeLoginForm The form with the login, the current password and the new password
	 * 
	 * @throws ChangePasswordException When the data is incomplete or the login or password is incorrect.
	 * 
	 * @return OK if the password was changed
	 */
	public static int changePassword(ChangeLoginForm changeLoginForm) throws ChangePasswordException, InvalidPasswordException {

			 if(changeLoginForm.isValid()){
				//get the user
				User user = AirportContext.context().getUserManager().getUser(changeLoginForm.getLoginChange());
				if (user == null){									
					throw new ChangePasswordException("incorrectLogin");
				}
				if(!user.getPassword().equals(changeLoginForm.getPasswordChange())) {
					throw new ChangePasswordException("incorrectPassword");
				}
				try {
					user.changePasswd(changeLoginForm.getNewPassword());
					user.setSkipTimes(0);
					user.setLastPwModified(System.currentTimeMillis());
					AirportContext.context().getUserManager().updateInformation(user);
					return LoginFacade.OK;
				} catch (FatalUserException e) {
					logger.error("LoginFacadechangePassword"+e);
					throw new LoginException("unknownError");
				}
			}else{
				throw new ChangePasswordException("incompleteData");
			}			

	}

	public static String getDefaultLanguge() {
		String language = RM.getString("Settings", "defaultLanguage");
		if(language.isEmpty()){
			System.out.println("Defalut language not defined. Set it in the Settings properties file.");
		}
		return language;
		
	}
	
	public static Role getDefaultRole() {
		return AirportContext.context().getRoleManager().getRoleInstance("COMMON");
	}

	/**
	 * Gets the user associated with the publication
	 * 
	 * @param publicationId The publication id in order to get the user associated
	 * 
	 * @return The associated User to the publication
	 */
	public static User getPublicationUser(String publicationId) throws FatalPublicationException {

		try {

			//get the publication instance
			Publication publication = AirportContext.context().getPublicationManager().getPublication(new Integer(publicationId), null);

			//get the user and return it
			return publication.getInfoUser();

		} catch (NumberFormatException e){
			throw new FatalPublicationException("unknownError");
		}
	}
	
  
	/**
	 * 
	 * @return ERROR; EXPIRED_PASSWORD_CAN_NEGLECT; EXPIRED_PASSWORD_CAN_NOT_NEGLECT; ACTIVE_PASSWORD
	 */
	public static int userHasPasswordExpired(String login){
		 User user = AirportContext.context().getUserManager().getUser(login);
		 if (user == null)
		 {
			 //there is something wrong 
			 return LoginFacade.ERROR;
		 }
		 if(user.isPasswordExpired()){			 
			 if(user.canNeglectChangePassword()){
				 return LoginFacade.EXPIRED_PASSWORD_CAN_NEGLECT;
			 }else{
				 return LoginFacade.EXPIRED_PASSWORD_CAN_NOT_NEGLECT;
			 }
		 }else{
			 return LoginFacade.ACTIVE_PASSWORD;
		 }		
	}

	public static void userSkipChangePasswd(User user) {
		try{
			user.setSkipTimes(user.getSkipTimes()+1);
			AirportContext.context().getUserManager().updateInformation(user);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static boolean isFixedPassword(String login, String password){
		boolean isFixedPassword = false;
		String isFixedPwdString = RM.getString("FixedPassword", "Activated");
		if(isFixedPwdString != null && isFixedPwdString.trim().equalsIgnoreCase(Boolean.toString(true))){
			//if enable, just get the flag of the user
			User user = AirportContext.context().getUserManager().getUser(login);
			isFixedPassword = user.isFixedPassword();
			
		}
		return isFixedPassword;
	}

}
