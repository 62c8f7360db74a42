package se.c2.web.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;

import se.c2.business.util.SWDate;

/**
 * Reads and writes dates of forms; the format is a date pattern such as "yyyy-MM-dd".
 */
public final class DateUtils {

    private DateUtils() {
    }

    /** The date, or null when the text does not follow the format. */
    public static SWDate parseDate(String date, String format) {
        try {
            SimpleDateFormat parser = new SimpleDateFormat(format);
            parser.setLenient(false);
            Date parsed = parser.parse(date.trim());
            return new SWDate(parsed.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime());
        } catch (ParseException | IllegalArgumentException e) {
            return null;
        }
    }

    /** The date in the format, or "" for none. */
    public static String formatDate(SWDate date, String format) {
        return date == null ? "" : new SimpleDateFormat(format).format(date.getTime());
    }

    /** Year, month and day of the date, or null when the text does not follow the format. */
    public static String[] parseDateToDateParts(String date, String format) {
        SWDate parsed = parseDate(date, format);
        if (parsed == null) {
            return null;
        }
        return new String[] {String.valueOf(parsed.getYear()), String.valueOf(parsed.getMonth()),
            String.valueOf(parsed.getDay())};
    }

    /** Year, month and day (as parseDateToDateParts gives them) written in the format and language; null for null parts. */
    public static String parseDate(String[] dateParts, String format, String language) {
        if (dateParts == null) {
            return null;
        }
        LocalDate date = LocalDate.of(Integer.parseInt(dateParts[0]), Integer.parseInt(dateParts[1]), Integer.parseInt(dateParts[2]));
        return date.format(DateTimeFormatter.ofPattern(format, new Locale(language)));
    }
}
