/*
 * Background thread that mails each user in its recipient list the file names of the assets that
 * user uploaded, using the Mail.PublishContentProvider template. It registers the client name
 * passed in before building any mail. Sending is skipped entirely when the notifyUploader setting
 * is "false".
 */
package se.c2.web.contentProvider.actions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.mail.MessagingException;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.context.Context;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.user.User;
import se.c2.business.mail.TemplateMail;
import se.c2.util.resources.RM;

public class PublishThread extends Thread  {


	private final User user;
	private final List<User> parentuser;
	private final Collection<Asset> assets;
	private final String clientName;

	private static final Logger logger = LoggerFactory.getLogger(PublishThread.class);
	
	
	public PublishThread(User sender, List<User> reciever, Collection<Asset> assets, String clientName) {
		this.user = sender;
		this.parentuser = reciever;
		this.assets = assets;
		this.clientName=clientName;

	}
	
	/**
	 * Each recipient gets a separate context and mail. A MessagingException is logged, and the
	 * loop continues with the next user.
	 */
	private void sendPublishEmail() {
		if (shouldSendPublishMail()) {				
			for (User usr : parentuser) {
				Context globalContext = new VelocityContext();
				String reciever = usr.getName();
				String email = usr.getEmail();
				globalContext.put("reciever", reciever);
				globalContext.put("sender", user.getName());
				globalContext.put("applicationName", RM.getString("GUI_generic", "clientName"));


				List<String> allInfo = new ArrayList<String>();
				Iterator<Asset> it = assets.iterator();

				while (it.hasNext()) { 
					Asset asset = it.next();
					String insertedBy = asset.getCustomFieldValue(93);
					// Matches the recipient's login against custom field 93, so a user with no
					// uploaded assets in the collection still gets a mail with an empty list.
					if(usr.getLogin().equals(insertedBy)) {
						allInfo.add(asset.getCustomFieldValueForList(Integer.valueOf(98)));
					}
				}
				globalContext.put("allInfo", allInfo);

				try {
					TemplateMail deliveryMail = new TemplateMail(RM.getString("ContentProvider", "Mail.PublishContentProvider"));
					deliveryMail.setContext(globalContext);
					deliveryMail.setFrom(RM.getString("Settings", "FromEMail"));
					deliveryMail.setReplyTo(user.getEmail());
					deliveryMail.setSubject(RM.getString("ContentProvider", "Mail.PublishContentProviderSubject"));
					logger.debug("addTo " + email);
					deliveryMail.addTo(email);
					deliveryMail.sendLang("en");
					
				} catch (MessagingException e) {
					logger.error("PUBLISH.process() :: Could not send email. Exception message: " + e);
				}

			}
		} else {
			logger.warn("No publish email sent.");
		}
	}
	
	/**
	 * Only the exact string "false" disables sending; "False" or any other value still sends.
	 */
	private static boolean shouldSendPublishMail(){
		return !RM.getString("Settings", "notifyUploader").equals("false");
	}

	@Override
	public void run() {
		
		// Runs on this new thread before sendPublishEmail reads any RM resources.
		RM.register(clientName);
		
		this.sendPublishEmail();
		
	}

}
