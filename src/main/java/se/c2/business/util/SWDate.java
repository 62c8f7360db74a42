/*
 * Converts between epoch milliseconds, the six date and time parts, the stored text and
 * java.util.Date, with a LocalDateTime holding the value; parseString and toString use the same
 * pattern, so any parsed text prints back in full form.
 */
package se.c2.business.util;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

/**
 * A date and time as the application stores it: "yyyy-MM-dd HH:mm:ss".
 */
public class SWDate {

    private static final DateTimeFormatter STORED = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final LocalDateTime time;

    public SWDate(LocalDateTime time) {
        this.time = time;
    }

    public SWDate(int year, int month, int day, int hours, int minutes, int seconds) {
        this(LocalDateTime.of(year, month, day, hours, minutes, seconds));
    }

    /**
     * Both this constructor and getTime use the system default zone, so the same milliseconds give
     * different parts on servers set to other zones.
     */
    public SWDate(long millis) {
        this(LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(millis), java.time.ZoneId.systemDefault()));
    }

    /** Reads the stored form, with or without the time; null when the text is no such date. */
    public static SWDate parseString(String text) {
        String value = text.trim();
        try {
            // Text of ten characters or fewer gets midnight appended, so a bare date parses;
            // longer text must match the pattern exactly. Null text fails in trim, outside this
            // catch.
            return new SWDate(LocalDateTime.parse(value.length() <= 10 ? value + " 00:00:00" : value, STORED));
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    public int getYear() {
        return time.getYear();
    }

    /** 1 to 12. */
    public int getMonth() {
        return time.getMonthValue();
    }

    public int getDay() {
        return time.getDayOfMonth();
    }

    public int getHours() {
        return time.getHour();
    }

    public int getMinutes() {
        return time.getMinute();
    }

    public int getSeconds() {
        return time.getSecond();
    }

    public java.util.Date getTime() {
        return java.util.Date.from(time.atZone(java.time.ZoneId.systemDefault()).toInstant());
    }

    @Override
    public String toString() {
        return time.format(STORED);
    }
}
