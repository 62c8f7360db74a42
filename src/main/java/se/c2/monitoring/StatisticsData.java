package se.c2.monitoring;

import se.c2.AirportContext;
import se.c2.data.access.StatementBundle;
import se.c2.exceptions.ModuleException;

/**
 * The usage statistics the statistics pages report on.
 */
public class StatisticsData {

    public StatisticsData() throws ModuleException {
    }

    /**
     * Records a search in the search history: its term, the user, what was searched ("qs" for a
     * quick search, else the field id) and 1 when it found something, 0 when not.
     */
    public static void saveSearchStatistics(String term, String login, String family, int successful) {
        StatementBundle insert = new StatementBundle("INSERT INTO SearchStatistics (searchTerm, login, family, successful,"
                + " searchDate) VALUES (?, ?, ?, ?, CURRENT_TIMESTAMP)");
        insert.addValue(term);
        insert.addValue(login);
        insert.addValue(family);
        insert.addValue(successful);
        AirportContext.context().getBroker().executeQuery(insert);
    }
}
