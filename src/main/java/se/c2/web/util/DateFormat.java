package se.c2.web.util;

/**
 * Date patterns (java.text.SimpleDateFormat) the web layer reads and writes dates in.
 */
public final class DateFormat {

    /** The stored form of a date: 2024-03-05. */
    public static final String YMD = "yyyy-MM-dd";
    /** The form dates are typed in on the publication pages: 2024/03/05. */
    public static final String YMD_ALT = "yyyy/MM/dd";
    /** A date as shown to the user: March 05, 24 (month name in the user's language). */
    public static final String MMMMddyy = "MMMM dd, yy";

    private DateFormat() {
    }
}
