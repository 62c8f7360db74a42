package se.c2.business.entity.user.usersession;

import se.c2.business.util.CMDate;

/**
 * One visit of a user: a regular user's login or a self-identified user's id, and its start.
 */
public class UserSession {

    private String regularUser = "";
    private String selfIdentifiedUser = "";
    private CMDate date;

    public String getRegularUser() {
        return regularUser;
    }

    public void setRegularUser(String regularUser) {
        this.regularUser = regularUser;
    }

    public String getSelfIdentifiedUser() {
        return selfIdentifiedUser;
    }

    public void setSelfIdentifiedUser(String selfIdentifiedUser) {
        this.selfIdentifiedUser = selfIdentifiedUser;
    }

    public CMDate getDate() {
        return date;
    }

    public void setDate(CMDate date) {
        this.date = date;
    }
}
