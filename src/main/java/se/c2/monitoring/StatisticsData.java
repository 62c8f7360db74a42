package se.c2.monitoring;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import se.c2.AirportContext;
import se.c2.business.util.SWDate;
import se.c2.data.access.RowSet;
import se.c2.data.access.StatementBundle;
import se.c2.exceptions.ModuleException;
import se.c2.util.resources.RM;

/**
 * The usage statistics the statistics pages report on: the events of a function (the stored
 * requests of an action, the searches or the downloads) counted per interval, per user or per
 * search term, within a date range.
 */
public class StatisticsData {

    private static final String BUNDLE = "StatisticsData";

    private SWDate from;
    private SWDate to;
    private String function;
    private String interval;
    private boolean displayTotals;
    /** The users (or search terms) to rank, -1 for all; with an interval the events are counted per interval instead. */
    private Integer topUsers;
    /** The searches of this field ("qs" for the quick search); null counts the function instead. */
    private String searchField;
    private int successful = 1;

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

    /** The events of a function per interval from one day to another. */
    public StatisticsData(SWDate from, SWDate to, String function, String interval) {
        this.from = from;
        this.to = to;
        this.function = function;
        this.interval = interval;
    }

    /** The top users of a function. */
    public StatisticsData(int topUsers, String function) {
        this.topUsers = topUsers;
        this.function = function;
    }

    public void setFrom(SWDate from) {
        this.from = from;
    }

    public void setTo(SWDate to) {
        this.to = to;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }

    public void setDisplayTotals(boolean displayTotals) {
        this.displayTotals = displayTotals;
    }

    public void setTopUsers(int topUsers) {
        this.topUsers = topUsers;
    }

    public void setSearchField(String searchField) {
        this.searchField = searchField;
    }

    public void setSuccessful(int successful) {
        this.successful = successful;
    }

    public String getFunction() {
        return function;
    }

    /** The functions of a kind ("basic" or "advanced") as the bundle lists them. */
    public List<String> getFunctions(String kind) {
        return list(RM.getString(BUNDLE, kind + "Functions"));
    }

    public List<String> getIntervals() {
        return list(RM.getString(BUNDLE, "intervals"));
    }

    /** The day of the first stored request, today when there is none. */
    public SWDate getEarliestDate() {
        RowSet rows = AirportContext.context().getBroker()
                .executeRetrieveQuery(new StatementBundle("SELECT MIN(requestDate) AS earliest FROM RequestLog"));
        Object earliest = rows.hasNext() ? rows.getElement("earliest") : null;
        return earliest == null ? getLatestDate() : new SWDate(((java.util.Date) earliest).getTime());
    }

    public SWDate getLatestDate() {
        return new SWDate(LocalDateTime.now().withNano(0));
    }

    /** The day the given number of days ago. */
    public SWDate getReferenceDate(int days) {
        return new SWDate(LocalDate.now().minusDays(days).atStartOfDay());
    }

    /**
     * The figures in the order to show them: the search terms of the search field, most searched
     * first; else, without an interval, the top users of the function, most active first; else the
     * events of the function per interval (day, week or month) over the range, as running totals
     * when asked.
     */
    public Map<String, Integer> getFigures() {
        if (searchField != null) {
            return ranking("searchTerm", "searchDate", false,
                    "FROM SearchStatistics WHERE family=? AND successful=?", searchField, successful);
        }
        String[] source = source();
        boolean millis = "download".equals(function);
        if (topUsers != null && (interval == null || interval.isEmpty())) {
            return ranking(source[1], source[0], millis, source[2], source[3]);
        }
        LocalDate first = from == null ? day(getEarliestDate()) : day(from);
        LocalDate last = to == null ? day(getLatestDate()) : day(to);
        Map<String, Integer> figures = new LinkedHashMap<>();
        for (LocalDate d = first; !d.isAfter(last); d = d.plusDays(1)) {
            figures.put(period(d), 0);
        }
        StatementBundle query = ranged("SELECT " + source[0] + " AS eventDate " + source[2], source[0], millis, "",
                source[3]);
        RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query);
        for (; rows.hasNext(); rows.next()) {
            Object date = rows.getElement("eventDate");
            long time = millis ? ((Number) date).longValue() : ((java.util.Date) date).getTime();
            figures.merge(period(Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()).toLocalDate()), 1, Integer::sum);
        }
        if (displayTotals) {
            int total = 0;
            for (Map.Entry<String, Integer> figure : figures.entrySet()) {
                total += figure.getValue();
                figure.setValue(total);
            }
        }
        return figures;
    }

    /** Date column, user column, FROM clause and its value (or null) of the function's events. */
    private String[] source() {
        if ("search".equals(function)) {
            return new String[] {"searchDate", "login", "FROM SearchStatistics WHERE 1=1", null};
        }
        if ("download".equals(function)) {
            return new String[] {"[date]", "login", "FROM downloadInformation WHERE 1=1", null};
        }
        return new String[] {"requestDate", "userName", "FROM RequestLog WHERE actionName=? AND sessionId IS NOT NULL",
            function + ".do"};
    }

    private Map<String, Integer> ranking(String column, String dateColumn, boolean millis, String from,
            Object... values) {
        StatementBundle query = ranged("SELECT " + column + " AS name, COUNT(*) AS n " + from, dateColumn, millis,
                " GROUP BY " + column + " ORDER BY COUNT(*) DESC, " + column, values);
        RowSet rows = AirportContext.context().getBroker().executeRetrieveQuery(query);
        Map<String, Integer> figures = new LinkedHashMap<>();
        for (; rows.hasNext() && (topUsers == null || topUsers < 0 || figures.size() < topUsers); rows.next()) {
            figures.put(String.valueOf(rows.getElement("name")), ((Number) rows.getElement("n")).intValue());
        }
        return figures;
    }

    /** The query limited to the range, from its first day to the end of its last, then the suffix. */
    private StatementBundle ranged(String sql, String dateColumn, boolean millis, String suffix, Object... values) {
        StatementBundle query = new StatementBundle(sql + (from == null ? "" : " AND " + dateColumn + " >= ?")
                + (to == null ? "" : " AND " + dateColumn + " < ?") + suffix);
        for (Object value : values) {
            if (value instanceof Integer) {
                query.addValue((Integer) value);
            } else if (value != null) {
                query.addValue((String) value);
            }
        }
        if (from != null) {
            addDay(query, day(from), millis);
        }
        if (to != null) {
            addDay(query, day(to).plusDays(1), millis);
        }
        return query;
    }

    private static void addDay(StatementBundle query, LocalDate day, boolean millis) {
        if (millis) {
            query.addValue(day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
        } else {
            query.addValue(day + " 00:00:00");
        }
    }

    private String period(LocalDate d) {
        if ("week".equals(interval)) {
            return String.format("%d-W%02d", d.get(IsoFields.WEEK_BASED_YEAR), d.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR));
        }
        return "month".equals(interval) ? d.toString().substring(0, 7) : d.toString();
    }

    private static LocalDate day(SWDate date) {
        return LocalDate.of(date.getYear(), date.getMonth(), date.getDay());
    }

    private static List<String> list(String values) {
        List<String> list = new ArrayList<>();
        for (String value : values.split(",")) {
            if (!value.trim().isEmpty()) {
                list.add(value.trim());
            }
        }
        return list;
    }
}
