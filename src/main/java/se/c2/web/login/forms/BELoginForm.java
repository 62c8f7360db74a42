/*
 * Holds the values posted from the login page for UsaLogin. The login and password setters trim
 * their input and turn null into "", so UsaLogin's emptiness checks also reject input made only of
 * whitespace. Language stays null unless it is set.
 */
package se.c2.web.login.forms;

import com.google.common.base.Strings;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public final class BELoginForm extends ActionForm
{
    private String password;
    private String login;
    private String language = null;
    /**
     * UsaLogin uses this value as a key into "FormOperations"; it defaults to "" and the setter
     * maps null to "".
     */
    private String errorMsg = "";

    /**
     * Constructor
     */
    public BELoginForm()
    {
    }

    /**
     * Goes through the setters, so the same trimming and null handling apply as for posted values.
     */
    public BELoginForm(String login, String password, String language)
    {
        setLogin(login);
        setPassword(password);
        setLanguage(language);
    }

    /**
    * Sets the password attribute, trimmed; null becomes an empty string.
    * @param userPassword
    */
    public void setPassword(String userPassword)
    {
        this.password = Strings.nullToEmpty(userPassword).trim();
    }

    /**
    * Sets the login attribute
    * @param userLogin
    */
    public void setLogin(String userLogin)
    {
        // For example, " user1 " is stored as "user1", and null is stored as "".
        this.login = Strings.nullToEmpty(userLogin).trim();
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

    public String getLanguage()
    {
        return language;
    }
    
    public String getErrorMsg()
    {
        return errorMsg;
    }
    
    public void reset(ActionMapping mapping, HttpServletRequest request)
    {
        // Language and errorMsg are left as they were.
        this.login = "";
        this.password = "";
    }
}
