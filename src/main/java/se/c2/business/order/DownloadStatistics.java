package se.c2.business.order;

import se.c2.AirportContext;
import se.c2.data.access.StatementBundle;

/**
 * One download of an asset in a format, by a user in a user session: a row of downloadInformation.
 */
public class DownloadStatistics {

    private int assetId;
    private String format;
    private String message;
    private String login;
    private String userSessionId;
    private String email = "";

    public DownloadStatistics() {
    }

    public DownloadStatistics(int assetId, String format, String message, String login, String userSessionId) {
        this.assetId = assetId;
        this.format = format;
        this.message = message;
        this.login = login;
        this.userSessionId = userSessionId;
    }

    public DownloadStatistics(int assetId, String format, String message, String login, String userSessionId,
            String email) {
        this(assetId, format, message, login, userSessionId);
        this.email = email;
    }

    public void store() {
        StatementBundle insert = new StatementBundle("INSERT INTO downloadInformation (assetId, format, message, login,"
                + " userSessionId, email, [date]) VALUES (?, ?, ?, ?, ?, ?, ?)");
        insert.addValue(assetId);
        insert.addValue(format);
        insert.addValue(message);
        insert.addValue(login);
        insert.addValue(userSessionId);
        insert.addValue(email);
        insert.addValue(System.currentTimeMillis());
        AirportContext.context().getBroker().executeQuery(insert);
    }
}
