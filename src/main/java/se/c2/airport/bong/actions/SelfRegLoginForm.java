package se.c2.airport.bong.actions;

import org.apache.struts.action.ActionForm;

/**
 * The user name or e-mail address an external user logs in with.
 */
public class SelfRegLoginForm extends ActionForm {

	private String userNameOrEmail;

	public String getUserNameOrEmail() {
		return userNameOrEmail;
	}

	public void setUserNameOrEmail(String userNameOrEmail) {
		this.userNameOrEmail = userNameOrEmail;
	}
}
