/*
 * Converts objects to int through IntParser, which maps null, "" and "null" to 0. It parses
 * strings with Integer.parseInt, narrows Numbers with intValue and parses toString for anything
 * else. toInt passes parse errors on to the caller, while toIntOrDefault returns the caller's
 * fallback. A string reverse helper also logs its input and output.
 */
package app.util;

public class ParseUtil {

    /**
     * A non-numeric string such as "12a" throws NumberFormatException to the caller.
     */
    public static int toInt(Object object) {
        return IntParser.parse(object);
    }

    /**
     * A null input appends "null" to the builder, so the result is "llun".
     */
    public static String reverseString(String originString) {
        String reverseString = new StringBuilder().append(originString).reverse().toString();
        if (Logger2.enabled) {
            Logger2.debug("NDStatistic.Info", "reverseOriginString: " + originString + " output: " + reverseString);
        }
        return reverseString;
    }

    /**
     * Parse the integer value of the object.
     *
     * @param object the value to parse
     * @param text   returned if the object cannot be parsed
     * @return the parsed value or text
     */
    public static int toIntOrDefault(Object object, int text) {
        // Unlike IntParser, which returns 0, these cases give the fallback: toIntOrDefault("", 5)
        // is 5, while toInt("") is 0.
        if (object == null) {
            return text;
        }
        try {
            if ("".equals(object)) {
                return text;
            }
            if ("null".equals(object)) {
                return text;
            }
            return IntParser.parse(object);
        } catch (Exception e) {
            return text;
        }
    }

    public static class IntParser {
        public static int parse(Object object) {
            if (object == null) {
                return 0;
            }
            if ("".equals(object)) {
                return 0;
            }
            if ("null".equals(object)) {
                return 0;
            }
            if (object instanceof String) {
                return Integer.parseInt((String) object);
            }
            if (object instanceof Number) {
                // intValue truncates and narrows, so 3.9 gives 3 and an out-of-range long keeps
                // only its low 32 bits.
                return ((Number) object).intValue();
            }
            // Other types are parsed from their text, so the Character '7' gives 7.
            return Integer.parseInt(object.toString());
        }
    }
}
