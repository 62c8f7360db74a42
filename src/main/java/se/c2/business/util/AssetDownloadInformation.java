package se.c2.business.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import se.c2.AirportContext;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;

/**
 * How often an asset was downloaded, and by whom last (downloadInformation).
 */
public class AssetDownloadInformation {

    public int downloads(int assetId) {
        StatementBundle query = new StatementBundle("SELECT COUNT(*) AS downloads FROM downloadInformation WHERE assetId=?");
        query.addValue(assetId);
        return ((Number) AirportContext.context().getBroker().executeRetrieveQuery(query).getElement("downloads")).intValue();
    }

    /** The login of the last download, or "" when there was none. */
    public String lastDownloadedBy(int assetId) {
        return lastDownloadedBy(assetId, "en", false);
    }

    /** The login of the last download, with its date (yyyy-MM-dd) when asked, or "" when there was none. */
    public String lastDownloadedBy(int assetId, String language, boolean withDate) {
        StatementBundle query = new StatementBundle("SELECT TOP 1 login, [date] FROM downloadInformation WHERE assetId=?"
                + " ORDER BY [date] DESC, id DESC");
        query.addValue(assetId);
        RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query);
        if (!rows.hasNext()) {
            return "";
        }
        String login = (String) rows.getElement("login");
        return withDate ? login + " " + new SimpleDateFormat("yyyy-MM-dd", new Locale(language))
                .format(new Date((Long) rows.getElement("date"))) : login;
    }
}
