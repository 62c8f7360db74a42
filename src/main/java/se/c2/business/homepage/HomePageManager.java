package se.c2.business.homepage;

import se.c2.AirportContext;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;

/**
 * Keeps the home page in the one row of the HomePage table.
 */
public class HomePageManager {

    /** The stored home page (an empty one when none is stored). */
    public HomePage getHomePage() {
        RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(
                new StatementBundle("SELECT TOP 1 login, assetId, header, infoText FROM HomePage"));
        HomePage homePage = new HomePage();
        if (rows.hasNext()) {
            homePage.setLogin((String) rows.getElement("login"));
            homePage.setAssetId(((Number) rows.getElement("assetId")).intValue());
            homePage.setHeader((String) rows.getElement("header"));
            homePage.setInfoText((String) rows.getElement("infoText"));
        }
        return homePage;
    }

    /** Stores the home page in place of the one stored. */
    public void updateHomePage(HomePage homePage) {
        StatementBundle update = new StatementBundle("UPDATE HomePage SET login=?, assetId=?, header=?, infoText=?");
        update.addValue(homePage.getLogin());
        update.addValue(homePage.getAssetId());
        update.addValue(homePage.getHeader());
        update.addValue(homePage.getInfoText());
        AirportContext.context().getBroker().executeQuery(update);
    }
}
