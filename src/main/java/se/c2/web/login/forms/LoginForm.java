/*
 * Holds the fields of a login page that can also take a store login: user login and password,
 * language, error message, "butik", store credentials, and a useStoreLogin flag kept as a string.
 * The setters for password, login and the store credentials ignore null, while the language, butik
 * and useStoreLogin setters store whatever they receive. reset clears only login and password, so
 * the store fields, language and flag keep their values.
 */
package se.c2.web.login.forms;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class LoginForm extends ActionForm
{
    private String password = "";
    private String login = "";
    private String language = "";
    private String errorMsg = "";
	private String butik = "";
	private String storelogin = "";
	private String storepassword = "";
	/**
	 * A String rather than a boolean; it defaults to "false", and setUseStoreLogin stores any
	 * value, including null.
	 */
	private String useStoreLogin = "false";
    /**
     * Constructor
     */
    public LoginForm()
    {
    }

    /**
    * Sets the password attribute
    * @param userPassword
    */
    public void setPassword(String userPassword)
    {
        if (userPassword != null)
        {
            this.password = userPassword;
        }
    }

    /**
    * Sets the login attribute
    * @param userLogin
    */
    public void setLogin(String userLogin)
    {
        if (userLogin != null)
        {
            this.login = userLogin;
        }
    }
	
    /**
     * Under JavaBeans naming, this method and getStorePassword form the property "storePassword",
     * although the field is named storepassword.
     */
    public void setStorePassword(String sPassword)
    {
        if (sPassword != null)
        {
            this.storepassword = sPassword;
        }
    }

    /**
    * Sets the storelogin attribute
    * @param sLogin
    */
    public void setStoreLogin(String sLogin)
    {
        if (sLogin != null)
        {
            this.storelogin = sLogin;
        }
    }

    public void setLanguage(String lang)
    {
        this.language = lang;
    }

    public void setErrorMsg(String errorMsg)
    {
    	if (errorMsg == null) {
    		errorMsg = "";
    	}
        this.errorMsg = errorMsg;
    }
    
    public String getPassword()
    {
        return password;
    }

    public String getLogin()
    {
        return login;
    }
	
    public String getStorePassword()
    {
        return storepassword;
    }

    public String getStoreLogin()
    {
       return storelogin;
    }

    public String getLanguage()
    {
        return language;
    }

    public String getErrorMsg()
    {
        return errorMsg;
    }
	
	public String getButik() {
		return butik;
	}
	
	public void setButik(String but) {
		butik = but;
	}
	
    /**
     * Only login and password are cleared; the store credentials, butik, language and
     * useStoreLogin are kept.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request)
    {
        this.login = "";
        this.password = "";
    }
	
    public void setUseStoreLogin(String useStore) {
		useStoreLogin = useStore;
     }
	
   public String getUseStoreLogin() {
        return useStoreLogin;
   }
}
