/*
 * Holds the fields of a password change: login, current password, new password and its
 * confirmation. The setters for these four ignore null, so each keeps its earlier value, which
 * starts as "". isValid is the only check here and combines all four fields. reset clears the four
 * fields but leaves the language.
 */
package se.c2.web.login.forms;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.codehaus.plexus.util.StringUtils;

public class ChangeLoginForm extends ActionForm
{
    private String language = "";
    private String loginChange = "";
    private String passwordChange = "";
    private String newPassword = "";
    private String confirmPassword = "";

    /**
    * Constructor
    */
    public ChangeLoginForm()
    {
    }

    /**
     * Unlike the other setters, this one stores null as given, so getLanguage can return null.
     */
    public void setLanguage(String lang)
    {
        this.language = lang;
    }

    /**
    * Sets the loginChange attribute
    * @param login
    */
    public void setLoginChange(String login)
    {
        if (login != null)
        {
            this.loginChange = login;
        }
    }

    public void setPasswordChange(String password)
    {
        if (password != null)
        {
            this.passwordChange = password;
        }
    }

    public void setNewPassword(String newPass)
    {
        if (newPass != null)
        {
            this.newPassword = newPass;
        }
    }

    public void setConfirmPassword(String confirmPass)
    {
        if (confirmPass != null)
        {
            this.confirmPassword = confirmPass;
        }
    }

    public String getLanguage()
    {
        return language;
    }

    public String getLoginChange()
    {
        return loginChange;
    }

    public String getPasswordChange()
    {
        return passwordChange;
    }

    public String getNewPassword()
    {
        return newPassword;
    }

    public String getConfirmPassword()
    {
        return confirmPassword;
    }

    public boolean isValid()
    {
        // isNotBlank rejects "" and whitespace-only values. The equality check is exact and
        // untrimmed, so a new password "abc" with confirmation "abc " is invalid.
        return StringUtils.isNotBlank(loginChange) && StringUtils.isNotBlank(passwordChange) &&
        StringUtils.isNotBlank(newPassword) && StringUtils.isNotBlank(confirmPassword) &&
        confirmPassword.equals(newPassword);
    }

    /**
     * Language is not cleared here.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request)
    {
        this.loginChange = "";
        this.passwordChange = "";
        this.newPassword = "";
        this.confirmPassword = "";
    }
}
