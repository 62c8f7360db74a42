/*
 * Carries the publication pages' input as a Struts form bean, set field by field through the
 * setters whose names match the request parameters. Every field starts as "", and none is checked
 * or converted here, so dates and the anonymous flag stay plain text.
 */
package se.c2.web.publish.forms;

import org.apache.struts.action.ActionForm;

/**
 * The fields of the publication pages: period, project, message, recipient (e-mail or distribution
 * list id, "none" for no list), its company and name, and whether the publication is anonymous.
 */
public class PublicationForm extends ActionForm {

    /**
     * Fixed so that serialized instances stay readable while the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Text as typed, not a parsed date. The publication pages take dates as yyyy/MM/dd
     * (DateFormat.YMD_ALT), and nothing here checks that form.
     */
    private String startDate = "";
    private String endDate = "";
    private String project = "";
    private String message = "";
    private String email = "";
    /**
     * A text flag, not a boolean; it stays "" until the page sends a value.
     */
    private String anonymous = "";
    /**
     * Holds a list id or "none" for no list; the default "" is neither.
     */
    private String distributionList = "";
    private String companyName = "";
    private String name = "";

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAnonymous() {
        return anonymous;
    }

    public void setAnonymous(String anonymous) {
        this.anonymous = anonymous;
    }

    public String getDistributionList() {
        return distributionList;
    }

    public void setDistributionList(String distributionList) {
        this.distributionList = distributionList;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
