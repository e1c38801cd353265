package billing.google;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads Play's ISO 8601 billing periods ("P1W", "P3M", "P1Y") for the log.
 */
public class SubscriptionPeriodUtil {
    private static final Pattern PERIOD = Pattern.compile("P(?:(\\d+)Y)?(?:(\\d+)M)?(?:(\\d+)W)?(?:(\\d+)D)?");
    private static final String[] UNITS = {"year", "month", "week", "day"};

    /** "P1Y" → "1 year", "P3M" → "3 months"; anything else comes back as it is. */
    public static String formatPeriod(String period) {
        Matcher m = PERIOD.matcher(period);
        if (!m.matches()) {
            return period;
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < UNITS.length; i++) {
            String n = m.group(i + 1);
            if (n != null) {
                text.append(text.length() > 0 ? " " : "").append(n).append(' ').append(UNITS[i])
                        .append("1".equals(n) ? "" : "s");
            }
        }
        return text.length() > 0 ? text.toString() : period;
    }
}
