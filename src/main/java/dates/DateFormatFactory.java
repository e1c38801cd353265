/*
 * Builds a new seconds-precision timestamp formatter, fixed to the English locale, on each call.
 */
package dates;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormatFactory {

    /**
     * 新实例（SimpleDateFormat 非线程安全）
     */
    public static SimpleDateFormat getDefault() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    }
}
