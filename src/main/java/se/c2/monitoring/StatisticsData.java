package se.c2.monitoring;

import se.c2.exceptions.ModuleException;

/**
 * The usage statistics the statistics pages report on.
 */
public class StatisticsData {

    public StatisticsData() throws ModuleException {
    }
}
