/*
 * Records downloads and reads them back. A download is built from its values and stored as a new
 * row, or it is filled from a query's current row through setRowSet. The getters and the deletion
 * mail then work on those values. The stored date is the time of storing, while the date field is
 * set only from a row that was read.
 */
package se.c2.business.order;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.mail.MessagingException;

import org.apache.velocity.VelocityContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.AirportContext;
import se.c2.business.entity.asset.Asset;
import se.c2.business.entity.user.User;
import se.c2.business.mail.TemplateMail;
import se.c2.business.util.BusinessConstants;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;
import se.c2.util.resources.RM;

/**
 * One download of an asset in a format, by a user in a user session: a row of downloadInformation.
 */
public class DownloadStatistics implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final Logger logger = LoggerFactory.getLogger(DownloadStatistics.class);

    private int assetId;
    private String format;
    private String message;
    private String login;
    private String userSessionId;
    /**
     * Empty unless given, and getEmail then falls back to the user's address.
     */
    private String email = "";
    /**
     * Stays 0 until setRowSet, so getDate on a newly built download gives time 0 of the epoch.
     */
    private long date;

    public DownloadStatistics() {
    }

    /**
     * Leaves email at its empty default.
     */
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
        // The time of storing, not the date field.
        insert.addValue(System.currentTimeMillis());
        AirportContext.context().getBroker().executeQuery(insert);
    }

    /** The downloads of the assets, one row each, by asset. */
    public RowSet getAssetsDownloadStatistic(List<Integer> assetIds) {
        // Starting with -1 keeps the IN list from being empty, so an empty id list still gives
        // valid SQL.
        StringBuilder ids = new StringBuilder("-1");
        for (int i = 0; i < assetIds.size(); i++) {
            ids.append(", ?");
        }
        // One placeholder per id follows the -1, and the loop below fills them in the same order.
        StatementBundle query = new StatementBundle("SELECT * FROM downloadInformation WHERE assetId IN (" + ids + ") ORDER BY assetId, [date]");
        for (Integer assetId : assetIds) {
            query.addValue(assetId);
        }
        return AirportContext.context().getBroker().executeRetrieveQuery(query);
    }

    /** Takes the values of the rows' current row. */
    public void setRowSet(RowSet rows) {
        // Expects rows to be positioned on a row already; a null assetId or date throws
        // NullPointerException when unboxed.
        assetId = ((Number) rows.getElement("assetId")).intValue();
        format = (String) rows.getElement("format");
        message = (String) rows.getElement("message");
        login = (String) rows.getElement("login");
        userSessionId = (String) rows.getElement("userSessionId");
        email = (String) rows.getElement("email");
        date = ((Number) rows.getElement("date")).longValue();
    }

    public int getAssetId() {
        return assetId;
    }

    /** The downloaded asset's file name. */
    public String getFileName() {
        // Builds a new Asset from the id on each call.
        return new Asset(assetId).getCustomFieldValue(BusinessConstants.FILE_NAME);
    }

    public String getLogin() {
        return login;
    }

    /** The address given at the download, else the downloading user's. */
    public String getEmail() {
        // A null or empty stored address falls back to the user found by login, and an unknown
        // login gives an empty string.
        if (email == null || email.isEmpty()) {
            User user = AirportContext.context().getUserManager().getUser(login);
            return user == null ? "" : user.getEmail();
        }
        return email;
    }

    public Date getDate() {
        return new Date(date);
    }

    /** Tells the downloader that the asset is deleted, by whom and why. */
    public void sendDeleteAssetNotificationMail(String reason, String deletedBy, String deletedByMail) {
        VelocityContext context = new VelocityContext();
        context.put("fileName", getFileName());
        context.put("downloaded", getDate());
        context.put("reason", reason);
        context.put("deletedBy", deletedBy);
        context.put("deletedByMail", deletedByMail);
        TemplateMail mail = new TemplateMail(RM.getString("Mail", "assetDeleted.template"));
        mail.setContext(context);
        mail.setFrom(RM.getString("Settings", "FromEMail"));
        mail.setSubject(RM.getString("Mail", "assetDeleted.subject"));
        // An empty address is still added as a recipient.
        mail.addTo(getEmail());
        try {
            mail.send();
        } catch (MessagingException e) {
            logger.error("No mail about the deleted asset " + assetId + " to " + getEmail(), e);
        }
    }
}
