/*
 * Holds a downloader's login and identity fields as a Struts form bean, filled through the setters
 * whose names match the request parameters. Each field starts as "", so a parameter the request
 * leaves out reads as empty text rather than null.
 */
package se.c2.web.login.forms;

import org.apache.struts.action.ActionForm;

/**
 * The name, company, phone and e-mail a downloader gives under a shared login.
 */
public class SelfIdentifiedUserForm extends ActionForm
{
    private String login = "";
    private String name = "";
    private String company = "";
    private String phone = "";
    private String email = "";

    public String getLogin()
    {
        return login;
    }

    /**
     * The value is stored as given, so a null passed here replaces the empty default.
     */
    public void setLogin(String login)
    {
        this.login = login;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getCompany()
    {
        return company;
    }

    public void setCompany(String company)
    {
        this.company = company;
    }

    public String getPhone()
    {
        return phone;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }
}
