/*
 * Carries the login for a forgotten-password request, together with an error message. Null input
 * never replaces a stored value, so both getters always return non-null strings. reset clears only
 * the login.
 */
package se.c2.web.login.forms;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class ForgotPwdForm extends ActionForm
{
    private String login = "";
    private String errorMsg = "";

    /**
    * Constructor
    */
    public ForgotPwdForm()
    {
    }

    /**
     * Sets the login attribute
     * @param userLogin
     */
    public void setLogin(String userLogin)
    {
    	        // Null is ignored and the previous login, "" at first, is kept.
    	        if (userLogin != null) {
            this.login = userLogin;
        }
    }

    public void setErrorMsg(String errorMsg)
    {
    	// Null becomes "", so getErrorMsg never returns null.
    	if (errorMsg == null) {
    		errorMsg = "";
    	}
        this.errorMsg = errorMsg;
    }
    
    public final String getLogin()
    {
        return login;
    }
    
    public final String getErrorMsg()
    {
        return errorMsg;
    }

    public void reset(ActionMapping mapping, HttpServletRequest request)
    {
        this.login = "";
    }
}
