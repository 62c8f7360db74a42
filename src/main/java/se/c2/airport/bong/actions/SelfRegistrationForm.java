package se.c2.airport.bong.actions;

import org.apache.struts.action.ActionForm;

/**
 * An external user's registration: user name or e-mail, e-mail, name and company, and the page
 * it was posted from (SelfRegLogin only asks for the form).
 */
public class SelfRegistrationForm extends ActionForm {

	private String postingPage = "";
	private String userNameOrEmail;
	private String email;
	private String name;
	private String company;

	public String getPostingPage() {
		return postingPage;
	}

	public void setPostingPage(String postingPage) {
		this.postingPage = postingPage;
	}

	public String getUserNameOrEmail() {
		return userNameOrEmail;
	}

	public void setUserNameOrEmail(String userNameOrEmail) {
		this.userNameOrEmail = userNameOrEmail;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}
}
