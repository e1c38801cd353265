/*
 * Two constants computed once at class load by reversing string literals with
 * ParseUtil.reverseString, which may also write debug logs.
 */
package app.util;

public class StatisticsConstants {
    public static final String reversedValueOne;
    public static final String reversedValueTwo;

    static {
        reversedValueOne = ParseUtil.reverseString("");
        reversedValueTwo = ParseUtil.reverseString("");
    }
}
