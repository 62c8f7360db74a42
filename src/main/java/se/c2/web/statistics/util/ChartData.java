/*
 * Serializable snapshot of one StatisticsForm search, kept with the action name, the chart type
 * and a DatasetProducer for the chart. The four-argument constructor copies the form through
 * copyInfo and then overwrites the action name and chart type with its own arguments.
 * ShowStatisticsReport reads it from the session under the form's action name and sets up the
 * statistics query and report from its fields.
 */
package se.c2.web.statistics.util;

import de.laures.cewolf.DatasetProducer;

import java.io.Serializable;

import se.c2.web.statistics.forms.StatisticsForm;

/**
 * Class for handling search results.
 */
public class ChartData implements Serializable {
	private static final long serialVersionUID = 1L;
	
    private int fromYear;
    private int fromMonth;
    private int fromDay;
    
    private int toYear;
    private int toMonth;
    private int toDay;

    /**
     * Holds "no" when the search uses the stored dates; ShowStatisticsReport builds dates from the
     * int fields only in that case.
     */
    private String allRange;
    
    private String basicFunction;
    private String advancedFunction;
    private String interval;
    private String displayTotals;
    private int topX;
    private String allUsers;
    private String actionName;
    /**
     * Set only by the constructor or setDataModel; copyInfo leaves it untouched.
     */
    private DatasetProducer dataModel;
    private String searchField;
    /**
     * searchField and successful have no setters in this class, so copyInfo is the only way to set
     * them.
     */
    private int successful;
    private String chartType;
    

    //________ Constructors ________//

    public ChartData() {
    }
    
    /**
     * The order matters: copyInfo also copies the form's action name, and the assignment that
     * follows replaces it with the argument. A null form throws NullPointerException before any
     * field is set.
     */
    public ChartData(StatisticsForm statisticsForm, String actionName, String chartType, DatasetProducer dataModel) {
    	copyInfo(statisticsForm);
    	this.actionName = actionName;
    	this.chartType = chartType;
    	this.dataModel = dataModel;
    }
    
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
    
    public void setAllUsers(String allU) {
        allUsers = allU;
    }
    
    public void setActionName(String an) {
        actionName = an;
    }
    
    public void setDataModel(DatasetProducer dm) {
        dataModel = dm;
    }
    
    public void setChartType(String ct) {
    	this.chartType = ct;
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
    
    public String getAllUsers() {
        return allUsers;
    }

    public String getActionName() {
        return actionName;
    }
    
    public DatasetProducer getDataModel() {
        return dataModel;
    }

    public String getChartType() {
    	return chartType;
    }

    public int getSuccessful() {
        return successful;
    }

    public String getSearchField() {
        return searchField;
    }
    //_________ Special ________//
    /**
     * Copies the form information for later reference.
     * 
     * Remember to keep this symmetrical to StatisticsForm!
     */
    public void copyInfo(StatisticsForm sf) {
    	
    	this.actionName = sf.getActionName();
    	this.advancedFunction = sf.getAdvancedFunction();
    	this.allRange = sf.getAllRange();
    	this.allUsers = sf.getAllUsers();
    	this.basicFunction = sf.getBasicFunction();
    	this.displayTotals = sf.getDisplayTotals();
    	this.fromDay = sf.getFromDay();
    	this.fromMonth = sf.getFromMonth();
    	this.fromYear = sf.getFromYear();
    	this.interval = sf.getInterval();
    	this.toDay = sf.getToDay();
    	this.toMonth = sf.getToMonth();
    	this.toYear = sf.getToYear();
    	this.topX = sf.getTopX();
    	//Extras
    	this.searchField = sf.getSearchField();
    	// Both extras come from fields that StatisticsForm initialises ("qs" and 1), so they are
    	// set even if the form never received them.
    	this.successful = sf.getSuccessful();
    }
}
