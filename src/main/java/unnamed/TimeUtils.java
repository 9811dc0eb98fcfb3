package unnamed;

import android.content.Context;

import com.gojo.dispatcher.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Times of trips: durations as minutes, and pickup times, which travel as "yyyy-MM-dd HH:mm" text
 * (local time of the pickup).
 */
public final class TimeUtils {
    public static final String WIRE_FORMAT = "yyyy-MM-dd HH:mm";
    public static final String DISPLAY_FORMAT = "EEE, MMM d, HH:mm";

    private TimeUtils() {
    }

    /** A duration in seconds as "N min", rounded up, and at least minimum minutes. */
    public static String getMin(long seconds, int minimum, Context context) {
        long minutes = Math.max(minimum, (seconds + 59) / 60);
        return context.getString(R.string.minutes, minutes);
    }

    /** A duration as whole minutes ("N min", rounded up, at least 1); unit is the seconds a minute has. */
    public static String getOnlyMin(long seconds, long unit, Context context) {
        long minutes = Math.max(1, (seconds + unit - 1) / unit);
        return context.getString(R.string.minutes, minutes);
    }

    /** A wire time as a date, or null when it does not parse. */
    public static Date parseDate(String time) {
        try {
            return new SimpleDateFormat(WIRE_FORMAT, Locale.US).parse(time);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /** A date as wire text. */
    public static String formatDatePickUpTimeN(Date date) {
        return new SimpleDateFormat(WIRE_FORMAT, Locale.US).format(date);
    }

    /** Wire text for display; text that does not parse is shown as it is. */
    public static String formatDateN(String time, Context context) {
        Date date = parseDate(time);
        return date == null ? time : new SimpleDateFormat(DISPLAY_FORMAT, Locale.getDefault()).format(date);
    }

    /**
     * A pickup time for display in the pickup's time zone; a booking for now ("Now" or empty) shows
     * book_now.
     */
    public static String formatDate(String time, String timezone, Context context) {
        if (time == null || time.isEmpty() || "Now".equalsIgnoreCase(time)) {
            return context.getString(R.string.book_now);
        }
        Date date = parseDate(time);
        if (date == null) {
            return time;
        }
        SimpleDateFormat format = new SimpleDateFormat(DISPLAY_FORMAT, Locale.getDefault());
        if (timezone != null) {
            format.setTimeZone(TimeZone.getTimeZone(timezone));
            SimpleDateFormat wire = new SimpleDateFormat(WIRE_FORMAT, Locale.US);
            wire.setTimeZone(TimeZone.getTimeZone(timezone));
            try {
                date = wire.parse(time);
            } catch (ParseException e) {
                return time;
            }
        }
        return format.format(date);
    }
}
