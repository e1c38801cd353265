/*
 * Holds string values that ByteDecoder.decode produces once, when the class is first initialized,
 * each from a pair of byte arrays. The fields are initialized in declaration order. Two static
 * methods send developer log lines through DevLog, gated by a private flag.
 */
package app.config;

import codec.ByteDecoder;
import com.common.common.utils.DevLog;

public class StringConfig {
    /**
     * This and the following fields are public static and not final, so any code can reassign a
     * value after the class has been initialized.
     */
    public static String firstValue =
            ByteDecoder.decode(
                    new byte[]{},
                    new byte[]{});
    public static String secondValue =
            ByteDecoder.decode(
                    new byte[]{},
                    new byte[]{});
    public static String thirdValue =
            ByteDecoder.decode(
                    new byte[]{},
                    new byte[]{});
    public static String fourthValue =
            ByteDecoder.decode(
                    new byte[]{},
                    new byte[]{});
    public static String fifthValue =
            ByteDecoder.decode(
                    new byte[]{},
                    new byte[]{});
    public static String sixthValue =
            ByteDecoder.decode(
                    new byte[]{},
                    new byte[]{});
    public static String seventhValue =
            ByteDecoder.decode(
                    new byte[]{},
                    new byte[]{});
    public static String eighthValue =
            ByteDecoder.decode(
                    new byte[]{},
                    new byte[]{});
    public static String ninthValue =
            ByteDecoder.decode(
                    new byte[]{},
                    new byte[]{});
    public static String tenthValue =
            ByteDecoder.decode(
                    new byte[]{},
                    new byte[]{});
    private static String hiddenValue =
            ByteDecoder.decode(
                    new byte[]{},
                    new byte[]{});

    /**
     * No method in this class changes the flag, so as written neither logDebug nor logInfo emits
     * anything.
     */
    private static boolean loggingEnabled = false;

    /**
     * Forwards to DevLog.devDebug only while loggingEnabled is true.
     */
    public static void logDebug(final String message) {
        if (loggingEnabled) {
            DevLog.devDebug(message);
        }
    }

    /**
     * Logs at info level under the fixed tag "COM-SDK_DEV" when the flag is set.
     */
    public static void logInfo(final String message) {
        if (loggingEnabled) {
            DevLog.logInfo("COM-SDK_DEV", message);
        }
    }
}
