/*
 * Holds the fields of a self-registration request, all starting as "". The setters for name,
 * company, email and telephone ignore null, while the address and userType setters store null as
 * given. Under JavaBeans naming, the lowercase letter after get and set gives property names such
 * as "selfName", which match the field names. reset clears all six fields.
 */
package se.c2.web.login.forms;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class SelfRegistrationForm extends ActionForm {

	private String userType = "";
	private String selfName = "";
	private String selfCompany = "";
	private String selfEmail = "";
	private String selfTelephone = "";
	private String selfAddress = "";

	/**
	 * Constructor
	 */
	public SelfRegistrationForm() {
	}
	/**
	 * Stores null as given, so getselfAddress can return null after this call.
	 */
	public void setselfAddress(String ad) {
		selfAddress = ad;
	}

	public void setuserType(String lang) {
		userType = lang;
	}


	/**
	 * Sets the selfName attribute
	 * 
	 * @param login
	 */
	public void setselfName(String login) {
		// Null is ignored and the previous value is kept; the company, email and telephone setters
		// below follow the same rule.
		if (login != null) {
			selfName = login;
		}
	}

	public void setselfCompany(String password) {
		if (password != null) {
			selfCompany = password;
		}
	}

	public void setselfEmail(String newPass) {
		if (newPass != null) {
			selfEmail = newPass;
		}
	}

	public void setselfTelephone(String confirmPass) {
		if (confirmPass != null) {
			selfTelephone = confirmPass;
		}
	}


	public String getselfAddress() {
		return selfAddress;
	}
	
	public String getuserType() {
		return userType;
	}

	public String getselfName() {
		return selfName;
	}

	public String getselfCompany() {
		return selfCompany;
	}

	public String getselfEmail() {
		return selfEmail;
	}

	public String getselfTelephone() {
		return selfTelephone;
	}

	/**
	 * Unlike the other login forms, this reset clears every field, including userType and
	 * selfAddress.
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.selfName = "";
		this.selfCompany = "";
		this.selfEmail = "";
		this.selfTelephone = "";
		this.userType = "";
		this.selfAddress = "";
	}
}
