/*
 * Background thread that sends the mail for a RequestPublish action. In publish mode it sends one
 * success mail describing each asset; otherwise it sends a reject mail to every user in its list.
 * It registers the client name before reading RM settings, builds a Velocity context per mail, and
 * logs send failures without retrying.
 */
package se.c2.web.contentProvider.actions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.mail.MessagingException;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.context.Context;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.user.User;
import se.c2.business.mail.TemplateMail;
import se.c2.util.resources.RM;

public class RequestPublishThread extends Thread {

	private final String mode;
	private final User user;
	private final List<User> parentuser;
	/**
	 * Free text whose newlines RequestPublish has already turned into <br/>.
	 */
	private final String message;
	private final List<Asset> assets;
	private final String clientName;
	
	private static final Logger logger = LoggerFactory.getLogger(RequestPublishThread.class);
	
	
	public RequestPublishThread(String mode, User user, List<User> parentuser, String message, List<Asset> assets, String clientName) {
		this.user = user;
		this.parentuser = parentuser;
		this.mode = mode;
		this.message = message;
		this.assets = assets;
		this.clientName = clientName;
	}
	
	

	
	/**
	 * Mails only the first user in the list; a null or empty list sends nothing and logs an error.
	 */
	private void sendSuccessEmail() {
		
		// User "user" will be the ContentProviderlogging in. (originated, sender...)
		if (parentuser != null && !parentuser.isEmpty()) {
			Context globalContext = new VelocityContext();
			String reciever = parentuser.get(0).getName();
			// The key is spelled "reciver" here but "reciever" in sendRejectEmail, so a template
			// change must use the key as written.
			globalContext.put("reciver", reciever);
			globalContext.put("sender", user.getName());
			globalContext.put("sender_email",user.getEmail());
			globalContext.put("message", message);

			List<PublishInfo> allInfo = new ArrayList<PublishInfo>();
			
			Iterator<Asset> it = assets.iterator();

			while (it.hasNext()) {
				Asset asset = it.next();
				Map<String, String> hardfacts = new HashMap<String, String>();
				Map<String, String> cf = new HashMap<String, String>();
				
				// Each field is added only when non-null, so a missing value drops its row from
				// the mail. Field 98 supplies the "File Name" that PublishInfo needs to build
				// image URLs.
				if(asset.getCustomFieldValueForList(98)!=null) {
					hardfacts.put("File Name", asset.getCustomFieldValueForList(98));
				}
				
				if(asset.getCustomFieldValueForList(97)!=null) {
					hardfacts.put("Resolution (dpi)", asset.getCustomFieldValueForList(97));
				}
				if(asset.getCustomFieldValueForList(94)!=null) {
					hardfacts.put("Width (cm)", asset.getCustomFieldValueForList(94));
				}
				if(asset.getCustomFieldValueForList(95)!=null) {
					hardfacts.put("Height (cm)", asset.getCustomFieldValueForList(95));
				}
				if(asset.getCustomFieldValueForList(91)!=null) {
					hardfacts.put("Size", asset.getCustomFieldValueForList(91));
				}
				if(asset.getCustomFieldValueForList(96)!=null) {
					hardfacts.put("Colorspace", asset.getCustomFieldValueForList(96));
				}
				// These entries go to the custom-field table; the ones above go to the hard-facts
				// table.
				if(asset.getCustomFieldValueForList(100)!=null) {
					cf.put("Archive number", asset.getCustomFieldValueForList(100));
				}
				if(asset.getCustomFieldValueForList(102)!=null) {
					cf.put("Projects", asset.getCustomFieldValueForList(102));
				}
				if(asset.getCustomFieldValueForList(108)!=null) {
					cf.put("Photographer", asset.getCustomFieldValueForList(108));
				}
				if(asset.getCustomFieldValueForList(109)!=null) {
					cf.put("Description", asset.getCustomFieldValueForList(109));
				}
				
				PublishInfo pi = new PublishInfo(asset.getAssetId(),hardfacts, cf);
				allInfo.add(pi);
			}
			 
			globalContext.put("allInfo", allInfo);

			globalContext.put("webapp_url", RM.getString("Settings", "webapp_url"));

			try {
				TemplateMail deliveryMail = new TemplateMail(RM.getString("ContentProvider", "Mail.RequestPublishingContentProvider"));
				deliveryMail.setContext(globalContext);
				deliveryMail.setFrom(RM.getString("Settings", "FromEMail"));
				deliveryMail.setReplyTo(user.getEmail());
				// Both From and Sender use the FromEMail setting, while replies go to the sender
				// user's address.
				deliveryMail.setSender(RM.getString("Settings", "FromEMail"));
				deliveryMail.setSubject(RM.getString("ContentProvider", "Mail.RequestPublishingContentProviderSubject"));
				deliveryMail.addTo(parentuser.get(0).getEmail());
				// Sent with plain send(), unlike sendRejectEmail, which passes a language.
				deliveryMail.send();
				
			} catch (MessagingException e) {
				logger.error("RequestPublish.process() :: Could not send email. Exception message: " + e);
			}
		} else {
			logger.error("No mail was sent since no parent user was found.");
		}
	}
	
	private void sendRejectEmail() {
		if (parentuser != null && !parentuser.isEmpty()) {				
			for (User usr : parentuser) {
				Context globalContext = new VelocityContext();
				String reciever = usr.getName();
				String email = usr.getEmail();
				globalContext.put("reciever", reciever);
				globalContext.put("sender", user.getName());
				globalContext.put("message", message);
				globalContext.put("applicationName", RM.getString("GUI_generic", "clientName"));


				List<String> allInfo = getAllFileInformation(usr);				
				globalContext.put("allInfo", allInfo);

				try {
					TemplateMail deliveryMail = new TemplateMail(RM.getString("ContentProvider", "Mail.RejectContentProvider"));
					deliveryMail.setContext(globalContext);
					deliveryMail.setFrom(RM.getString("Settings", "FromEMail"));
					deliveryMail.setFrom(user.getEmail());
					deliveryMail.setSender(RM.getString("Settings", "FromEMail"));
					deliveryMail.setSubject(RM.getString("ContentProvider", "Mail.RejectContentProviderSubject"));
					deliveryMail.addTo(email);
					// The sender is copied on every reject mail, once per recipient.
					deliveryMail.addCc(user.getEmail());
					// The language comes from the ContentProviderDefaultLanguage setting, with
					// "en" passed as the fallback argument.
					deliveryMail.sendLang(RM.getString("ContentProvider", "Mail.ContentProviderDefaultLanguage", "en"));

				} catch (MessagingException e) {
					logger.error("RequestPublish.process() :: Could not send email. Exception message: " + e);
				}

			}
		}
	}

	/**
	 * Returns field 98 of each asset whose custom field 93 equals the user's login, in the asset
	 * list's order. The list is empty when none match.
	 */
	private List<String> getAllFileInformation(User usr) {
		List<String> allInfo = new ArrayList<String>();
		Iterator<Asset> it = assets.iterator();

		while (it.hasNext()) { 
			Asset asset = it.next();
			String insertedBy = asset.getCustomFieldValue(93);
			if(usr.getLogin().equals(insertedBy)) {
				allInfo.add(asset.getCustomFieldValueForList(Integer.valueOf(98)));
			} 
		}
		return allInfo;
	}
	
	@Override
	public void run() {
		RM.register(clientName);
		// Mode "0" sends the success mail; any other mode, including an unknown one, sends the
		// reject mail.
		if (mode.equals(RequestPublish.PUBLISH)) {
			this.sendSuccessEmail();
		} else {
			this.sendRejectEmail();
		}
	}

}
