package app.telvarix.adapters;

import app.telvarix.helper.BoltCommonMethods;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Display formats shared by the report rows. Report times come from the server as ISO 8601
 * (or UTC "yyyy-MM-dd HH:mm:ss"), speeds in knots, distances in metres and durations in ms.
 */
final class ReportFormat {

    private ReportFormat() {
    }

    static String time(String serverTime) {
        if (serverTime == null || serverTime.isEmpty()) {
            return "";
        }
        for (String pattern : new String[]{"yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd HH:mm:ss"}) {
            SimpleDateFormat input = new SimpleDateFormat(pattern, Locale.ENGLISH);
            input.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return new SimpleDateFormat("dd MMM, hh:mm a", Locale.ENGLISH).format(input.parse(serverTime));
            } catch (ParseException e) {
                // next pattern
            }
        }
        return serverTime;
    }

    static String duration(long millis) {
        long minutes = millis / 60000;
        if (minutes < 60) {
            return minutes + " min";
        }
        return (minutes / 60) + " h " + (minutes % 60) + " min";
    }

    static String distance(double metres) {
        return String.format(Locale.ENGLISH, "%.2f km", metres / 1000);
    }

    static String speed(double knots) {
        return String.format(Locale.ENGLISH, "%.0f kmph", BoltCommonMethods.convertKnotsToKmph(knots));
    }

    static String text(String value) {
        return value == null ? "" : value;
    }
}
