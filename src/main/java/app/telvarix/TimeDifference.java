package app.telvarix;

/**
 * The time between two instants in words, in the largest whole unit, e.g. "5 mins" or, with
 * the suffix, "2 days ago".
 */
public class TimeDifference {

    private static final long SECOND = 1000;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    private static final long MONTH = 30 * DAY;
    private static final long YEAR = 365 * DAY;

    private final String differenceString;

    /**
     * @param currentTime epoch ms of now
     * @param pastTime    epoch ms of the earlier instant
     * @param withSuffix  whether to end the text with " ago"
     */
    public TimeDifference(long currentTime, long pastTime, boolean withSuffix) {
        long difference = Math.max(0, currentTime - pastTime);
        String text;
        if (difference < MINUTE) {
            text = plural(difference / SECOND, "sec", "secs");
        } else if (difference < HOUR) {
            text = plural(difference / MINUTE, "min", "mins");
        } else if (difference < DAY) {
            text = plural(difference / HOUR, "hr", "hrs");
        } else if (difference < MONTH) {
            text = plural(difference / DAY, "day", "days");
        } else if (difference < YEAR) {
            text = plural(difference / MONTH, "month", "months");
        } else {
            text = plural(difference / YEAR, "year", "years");
        }
        differenceString = withSuffix ? text + " ago" : text;
    }

    private static String plural(long count, String one, String many) {
        return count + " " + (count == 1 ? one : many);
    }

    public String getDifferenceString() {
        return differenceString;
    }
}
