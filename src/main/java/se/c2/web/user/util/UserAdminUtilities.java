/*
 * Turns a User into a map of form-field strings for the user administration page, and sends
 * user-admin notification mails through MailFacade. Boolean flags become "checked" or an empty
 * string. A missing parent or expire date becomes an empty string. RadioUserType holds the name of
 * a user role that also appears in the shared role collection, with "USER_NONE" when none does.
 */
package se.c2.web.user.util;

import com.google.common.base.Strings;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.MessagingException;
import javax.servlet.http.HttpServletRequest;

import se.c2.AirportContext;
import se.c2.business.entity.user.User;
import se.c2.business.entity.user.role.Role;
import se.c2.business.mail.MailFacade;

public class UserAdminUtilities {
	
	private static final String CHECKED = "checked";
	
	public static Map<String, String> setUserData(User user) {
		Map<String, String> hash = new HashMap<String, String>();
		hash.put("login", user.getLogin());
		hash.put("name", user.getName());
		hash.put("password", user.getPassword());
		hash.put("company", user.getCompany());
		hash.put("email", user.getEmail());
		hash.put("phone", user.getPhone());
		hash.put("address", user.getAddress());
		hash.put("parent", user.getParentUser() != null ? user.getParentUser()
				.getLogin() : "");
		putChecked(user.isLocked(), hash, "locked");
		putChecked(user.isFixedPassword(), hash, "fixedPassword");
		// These flags are ints; only the value 1 counts as checked, any other value leaves the
		// field empty.
		putChecked(user.getSelfIdentifiedUser() == 1, hash, "selfIdentified");
		putChecked(user.getAnonymousUser() == 1, hash, "ipuser");
		hash.put("expireDate", Strings.nullToEmpty(user.getExpireDate()));
		List<Role> roles = AirportContext.context().getRoleManager().getRoleCollection(-4).getRoles();
		hash.put("RadioUserType",
				getUserRole(user.getRoles().getRoles(), roles, "USER_NONE"));
		
		return hash;
	}

	private static void putChecked(boolean fixedPassword,
			Map<String, String> hash, String field) {
		if (fixedPassword) {
			hash.put(field, CHECKED);
		} else {
			hash.put(field, "");
		}
	}

	private static String getUserRole(List<Role> usrRoles, List<Role> roles,
			String defaultValue) {
		String roleName = "";
		// If several of the user's roles appear in the role list, the last match in usrRoles wins,
		// since each match overwrites roleName.
		for (Role role : usrRoles) {
			if (roles.contains(role)) {
				roleName = role.getName();
			}
		}
		// No matching role, or a matched role with an empty name, falls back to the default value.
		if (roleName.isEmpty()) {
			roleName = defaultValue;
		}
		return roleName;
	}

	/**
	 * This overload passes the username and email to the mail call explicitly; the two-argument
	 * overload gives MailFacade only the User and the mode.
	 */
	public static void processSendMail(String username, String email,
			HttpServletRequest request, 
			User userData, 
			String mode) throws MessagingException,
			UnsupportedEncodingException {
		MailFacade mailf = new MailFacade();
		mailf.userAdminNotificationMail(username, email, userData, true, mode);
	}

	public static void processSendMail(User userData, String mode)
			throws MessagingException {
		MailFacade mailf = new MailFacade();
		mailf.userAdminNotificationMail(userData, true, mode);
	}
}
