/*
 * Holds the details of one request, filled in through setters, and turns them into a log line or a
 * RequestLog insert. Both outputs measure from the time the object was made. An end time of 0
 * means the request is still running, so the current time is used in its place.
 */
package se.c2.business.monitoring;

import se.c2.business.util.SWDate;
import se.c2.data.access.StatementBundle;

/**
 * What one web request did: who, from where, which action and page, and when.
 */
public class WebMonitor {

    /**
     * Set once at construction, and every duration is measured from it.
     */
    private final long startTime = System.currentTimeMillis();
    private String actionName;
    private String clientName;
    private String userName;
    private String userIP;
    private String userAgent;
    private String sessionId;
    private String jspName;
    /**
     * Zero means no page was rendered, and toString then leaves out the view time.
     */
    private long jspStartTime;
    private long endTime;

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserIP(String userIP) {
        this.userIP = userIP;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setJspName(String jspName) {
        this.jspName = jspName;
    }

    public void setJspStartTime(long jspStartTime) {
        this.jspStartTime = jspStartTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /** The record as a row of RequestLog. */
    public StatementBundle toRow() {
        StatementBundle insert = new StatementBundle("INSERT INTO RequestLog (actionName, clientName, userName, sessionId,"
                + " userIP, userAgent, jspName, requestDate, duration) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");
        // Values are added in the same order as the column list, so moving one line shifts every
        // later value into the wrong column.
        insert.addValue(actionName);
        insert.addValue(clientName);
        insert.addValue(userName);
        insert.addValue(sessionId);
        insert.addValue(userIP);
        insert.addValue(userAgent);
        insert.addValue(jspName);
        insert.addValue(new SWDate(startTime).toString());
        insert.addValue((endTime == 0 ? System.currentTimeMillis() : endTime) - startTime);
        return insert;
    }

    @Override
    public String toString() {
        long end = endTime == 0 ? System.currentTimeMillis() : endTime;
        // For example, start 1000, page start 1600 and end 1900 print time=900ms view=300ms.
        return "action=" + actionName + " client=" + clientName + " user=" + userName + " ip=" + userIP
                + " session=" + sessionId + " jsp=" + jspName + " agent=" + userAgent + " time=" + (end - startTime)
                + "ms" + (jspStartTime == 0 ? "" : " view=" + (end - jspStartTime) + "ms");
    }
}
