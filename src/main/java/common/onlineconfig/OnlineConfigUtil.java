package common.onlineconfig;

import android.util.Base64;

import com.common.common.utils.DevLog;

import java.nio.charset.StandardCharsets;

/**
 * Online parameters are kept in their store as Base64 of the UTF-8 text.
 */
class OnlineConfigUtil {

    static String encode(String value) {
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    static String decode(String value) {
        return new String(Base64.decode(value, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    static void log(String msg) {
        DevLog.logDebugTagged("COM-OnlineConfig", msg);
    }
}
