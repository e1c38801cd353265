package common.onlineconfig;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Online parameters. The maker's online-config server can't be had: the parameters come from the
 * settings file shipped in assets (online_config.json, a flat JSON object), read once at start and
 * taken in as the server's reply would be.
 */
public class OnlineConfig {
    static final String SETTINGS_FILE = "online_config.json";
    private static final OnlineConfigCache cache = new OnlineConfigCache();

    public static void init(Context context) {
        try (Reader reader = new InputStreamReader(context.getAssets().open(SETTINGS_FILE), StandardCharsets.UTF_8)) {
            JsonObject params = JsonParser.parseReader(reader).getAsJsonObject();
            cache.markReady();
            cache.cacheRequestParams(context, params, null);
        } catch (Exception e) {
            OnlineConfigUtil.log("读取在线参数文件失败:" + e.getMessage());
        }
    }

    public static String getString(String key) {
        return cache.getConfigValue(key);
    }

    public static boolean isReady() {
        return cache.isReady();
    }

    public static void addConfigSuccessListener(ConfigSuccessListener listener) {
        ConfigNotifier.listeners.add(listener);
    }

    public static void removeConfigSuccessListener(ConfigSuccessListener listener) {
        ConfigNotifier.listeners.remove(listener);
    }
}
