/*
 * Holds the statistics search criteria a Struts request fills in: a from/to date stored as
 * separate year, month and day ints, the chosen functions, interval, totals and all-users flags, a
 * top-N limit, a search field, a success flag, the action name and the chart type. Dates can be
 * written as SWDate values, but they are read back as SWDate only when allRange is "no". Struts
 * calls reset before it fills the form from each request, and setDefaults seeds a first search.
 * ChartData.copyInfo copies these values into a session snapshot.
 */
package se.c2.web.statistics.forms;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

import se.c2.business.util.SWDate;
import se.c2.util.resources.RM;

/**
 * Formbean class for statistics operations.
 */
public class StatisticsForm extends ActionForm {
    
    private int fromYear;
    private int fromMonth;
    private int fromDay;
    
    
    private int toYear;
    private int toMonth;
    private int toDay;

    /**
     * Only the exact string "no" makes getFromDate and getToDate build dates; null or any other
     * value makes both return null.
     */
    private String allRange = null;
    
    private String basicFunction;
    private String advancedFunction;
    private String interval;
    /**
     * Starts null and reset sets it back to null, so a request that does not send this value
     * leaves it null rather than keeping the last one.
     */
    private String displayTotals = null;
    private int topX;
    private String allUsers;
    
    /**
     * Defaults to "qs", and successful defaults to 1; reset does not touch either, so both keep
     * their last values on the same instance.
     */
    private String searchField = "qs";
    private int successful = 1;

    /** The name of the action, e.g. "overview". */
    private String actionName = null;
    private String chartType;
    
    //________ Setters ________//
    public void setFromYear(int year) {
        fromYear = year;
    }

    public void setFromMonth(int month) {
        fromMonth = month;
    }

    public void setFromDay(int day) {
        fromDay = day;
    }

    public void setToYear(int year) {
        toYear = year;
    }

    public void setToMonth(int month) {
        toMonth = month;
    }

    public void setToDay(int day) {
        toDay = day;
    }
    
    public void setAllRange(String ar) {
        allRange = ar;
    }
    
    public void setDisplayTotals(String dt) {
        displayTotals = dt;
    }

    public void setBasicFunction(String bf) {
        basicFunction = bf;
    }
    
    public void setAdvancedFunction(String af) {
        advancedFunction = af;
    }

    public void setInterval(String i) {
        interval = i;
    }
    
    public void setTopX(int txu) {
        topX = txu;
    }
    
    public void setSuccessful(int suc) {
        successful = suc;
    }
    
    public void setSearchField(String sf) {
        searchField = sf;
    }

    public void setAllUsers(String allU) {
        allUsers = allU;
    }
    
    public void setActionName(String an) {
        actionName = an;
    }
    
    public void setChartType(String ct) {
        chartType = ct;
    }
    
    //_________ Getters ________//
    
    public int getFromYear() {
        return fromYear;
    }

    public int getFromMonth() {
        return fromMonth;
    }

    public int getFromDay() {
        return fromDay;
    }

    public int getToYear() {
        return toYear;
    }

    public int getToMonth() {
        return toMonth;
    }

    public int getToDay() {
        return toDay;
    }
    
    public String getAllRange() {
        return allRange;
    }
    
    /**
     * Splits the date into the three int fields; a null argument throws NullPointerException at
     * the first getter.
     */
    public void setToDate(SWDate to) {
        this.toYear = to.getYear();
        this.toMonth = to.getMonth();
        this.toDay = to.getDay();
    }
    
    
    public void setFromDate(SWDate from) {
        this.fromYear = from.getYear();
        this.fromMonth = from.getMonth();
        this.fromDay = from.getDay();
    }
    
    /**
     * Builds the date from the three int fields with the trailing time arguments at zero. For
     * example, allRange "yes" or null returns null whatever the fields hold.
     */
    public SWDate getFromDate() {
        SWDate dateFrom = null;
        if("no".equals(allRange))
            dateFrom = new SWDate(getFromYear(),getFromMonth(),getFromDay(),0,0,0);
        return dateFrom;
    }
    
    public SWDate getToDate() {
        SWDate dateTo = null;
        if("no".equals(allRange))
            dateTo = new SWDate(getToYear(),getToMonth(),getToDay(),0,0,0);
        return dateTo;
    }
    
    public String getDisplayTotals() {
        return displayTotals;
    }

    public String getBasicFunction() {
        return basicFunction;
    }
    
    public String getAdvancedFunction() {
        return advancedFunction;
    }
    
    public String getInterval() {
        return interval;
    }
    
    public int getTopX() {
        return topX;
    }
    
    public int getSuccessful() {
        return successful;
    }

    public String getSearchField() {
        return searchField;
    }
    
    public String getAllUsers() {
        return allUsers;
    }

    public String getActionName() {
        return actionName;
    }
    
    public String getChartType() {
        return chartType;
    }


    //________ General ________//
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        displayTotals = null;
        actionName = null;
    }

    //_________ Special ________//
    /**
     * Sets default values for the form, which are used as search
     * parameters.
     */
    public void setDefaults(int topX) {
        this.setAllRange("no");
        this.setDisplayTotals("no");
        this.setBasicFunction(RM.getString("StatisticsData","defaultFunction"));
        this.setAdvancedFunction("");
        this.setTopX(topX);
    }
}
