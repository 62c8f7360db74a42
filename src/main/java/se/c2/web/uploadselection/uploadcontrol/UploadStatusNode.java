/*
 * Holds the upload state of one session: its upload logs, the user, the time of the last update in
 * milliseconds, and an email confirmation flag. A new node starts with its first log, the current
 * time and the flag cleared.
 */
package se.c2.web.uploadselection.uploadcontrol;

import java.util.ArrayList;
import java.util.List;

import se.c2.business.entity.user.User;
import se.c2.business.uploadmonitor.UploadLog;

class UploadStatusNode {

    private final String sessionId;
    private long lastUpdate;
    private boolean emailConfirm;
    private final List<UploadLog> uploadLogs = new ArrayList<>();
    private final User user;     

    UploadStatusNode(String sessionId, UploadLog uploadLog, User user) {
        this.sessionId = sessionId;
        this.user = user;
        insertUploadLog(uploadLog);
        setLastUpdate();    
        setEmailConfirm(false);
    }

    long getLastUpdate() {
        return lastUpdate;
    }
    
    User getUser() {
        return user;
    }

    String getSessionId() {
        return sessionId;
    }
    
    /**
     * Returns the live list, so changes made by callers go into this node.
     */
    List<UploadLog> getUploadLogs() {
        return uploadLogs;
    }

    boolean getEmailConfirm() {
        return emailConfirm;
    }


    /* ---------------------- package-private methods -------------------------*/

    void setLastUpdate() {
        lastUpdate = System.currentTimeMillis();
    }

    void setEmailConfirm(boolean confirm) {
        emailConfirm = confirm;
    }

    void insertUploadLog(UploadLog ul) {
        this.uploadLogs.add(ul);
    }

    /**
     * A null argument gives false, and the stored id must not be null.
     */
    boolean belongsToSessionId(String sessionId) {
        return this.sessionId.equals(sessionId);
    }
}
