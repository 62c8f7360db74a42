/*
 * SelfIdentifiedUser is a mutable holder for the details one downloader gave under a shared login,
 * plus the time they were recorded. SelfIdentifiedUserManager fills it from a stored row or writes
 * it out as a new row.
 */
package se.c2.business.entity.user.selfidentifieduser;

import se.c2.business.util.CMDate;

/**
 * The name, company, phone and e-mail a downloader gave under a shared login.
 */
public class SelfIdentifiedUser {

    /**
     * This is the shared login the details were given under.
     */
    private String login;
    private String name;
    private String company;
    private String phone;
    private String email;
    /**
     * The date is stored as the created column through getTime and read back from it; it must be
     * set before the user is stored.
     */
    private CMDate date;

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public CMDate getDate() {
        return date;
    }

    public void setDate(CMDate date) {
        this.date = date;
    }
}
