/*
 * Holds the online configuration and its A/B settings, both in memory and in the "onlineSp2"
 * preferences, where values pass through OnlineConfigUtil encode and decode. A fresh server reply
 * goes through cacheRequestParams, and a reply that keeps the cached config goes through
 * applyCachedParams. Each of these saves the A/B object and the config text before parseConfig
 * rebuilds the maps and publishes the config to ConfigNotifier. Readers such as getConfigValue
 * load the saved texts lazily when nothing has been parsed yet. Server time is kept as the server
 * timestamp paired with the elapsedRealtime at which it arrived, so a current server time can be
 * extrapolated.
 */
package common.onlineconfig;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.common.common.UserAppHelper;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.utils.VersionUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.statistic.StatisticReporter;

class OnlineConfigCache {
    /**
     * elapsedRealtime at the moment the server time was received; null until it is loaded from
     * preferences or set.
     */
    private Long localTimestamp;
    /**
     * A/B values plus retry counters stored under "<key>_RETRY_COUNT". parseAbConfig swaps in a
     * new map, so a caller holding the old one keeps seeing old data.
     */
    private ConcurrentHashMap<String, String> abConfigMap = new ConcurrentHashMap<>(4);
    /**
     * Preference keys for the local time, server time and version, produced by codec.ByteDecoder
     * when the class loads.
     */
    private static final String localTimeKey = codec.ByteDecoder.decode(new byte[]{}, new byte[]{});
    private static final String serverTimeKey = codec.ByteDecoder.decode(new byte[]{}, new byte[]{});
    private static final String versionKey = codec.ByteDecoder.decode(new byte[]{}, new byte[]{});
    private Long serverTimestamp;
    
    /**
     * Null until the first parse; getConfigValue and getConfigParams use null as the trigger to
     * load from preferences.
     */
    private ConcurrentHashMap<String, String> configParams;
    
    /**
     * A/B key names in reply order; the same list instance is cleared and refilled, never
     * replaced.
     */
    private List<String> keys = new ArrayList<>(4);
    
    /**
     * Volatile so that a markReady call on one thread is seen by isReady on another.
     */
    private volatile boolean ready = false;
    private String requestHash;
    private String version;

    private void parseConfig(String onlineJson, String abJson) {
        ConcurrentHashMap<String, String> concurrentHashMap = this.configParams;
        if (concurrentHashMap == null) {
            concurrentHashMap = new ConcurrentHashMap<>();
            this.configParams = concurrentHashMap;
        }
        // Empty text or "{}" leaves the existing map untouched, while the A/B parse and the
        // publish below still run.
        if (!TextUtils.isEmpty(onlineJson) && !"{}".equals(onlineJson)) {
            try {
                JsonObject json = (JsonObject) new JsonParser().parse(onlineJson);
                // Cleared only after a successful parse; a non-object top level makes the cast
                // throw, and the catch empties the map instead.
                concurrentHashMap.clear();
                for (String key : json.keySet()) {
                    String str = "";
                    JsonElement jsonElement = json.get(key);
                    // Primitives keep their plain text and anything else keeps its JSON text; e.g.
                    // {"a":1,"b":{"c":2}} yields a="1" and b="{"c":2}".
                    if (jsonElement != null && jsonElement.isJsonPrimitive()) {
                        str = jsonElement.getAsString();
                    } else if (jsonElement != null) {
                        str = jsonElement.toString();
                    }
                    if (str != null && key != null) {
                        concurrentHashMap.put(key, str);
                    }
                }
                // Receives the raw element, which is null when the reply has no such entry.
                StatisticReporter.setEventFilter(json.get("nds_event_filter"));
            } catch (Exception e) {
                concurrentHashMap.clear();
            }
        }
        parseAbConfig(abJson);
        // Published on every call, including when the map was left unchanged or emptied.
        ConfigNotifier.publish(concurrentHashMap);
    }

    private static String readPref(String key) {
        // Reads from the "onlineSp2" tag with "" as the default, then decodes.
        return OnlineConfigUtil.decode(SharedPreferencesUtil.getInstance().getStringWithTag("onlineSp2", key, ""));
    }

    private long getLocalTime() {
        if (this.localTimestamp == null) {
            this.localTimestamp = SharedPreferencesUtil.getInstance().getLong(UserAppHelper.getApplication(), localTimeKey, 0L);
        }
        return this.localTimestamp;
    }

    private void parseAbConfig(String str) {
        try {
            if (!TextUtils.isEmpty(str)) {
                JsonObject asJsonObject = new JsonParser().parse(str).getAsJsonObject();
                if (asJsonObject != null) {
                    // The new map is assigned before the loop, so a value that fails getAsString,
                    // such as a nested object, leaves a partial map that the fallback below then
                    // clears.
                    ConcurrentHashMap<String, String> concurrentHashMap = new ConcurrentHashMap<>(4);
                    this.abConfigMap = concurrentHashMap;
                    this.keys.clear();
                    for (String str2 : asJsonObject.keySet()) {
                        this.keys.add(str2);
                        concurrentHashMap.put(str2, asJsonObject.get(str2).getAsString());
                    }
                    OnlineConfigUtil.log(concurrentHashMap.toString());
                    return;
                }
            }
        } catch (Exception e) {
            OnlineConfigUtil.log("解析AB配置出现异常");
        }
        // Reached on empty input or any parse failure: both collections are emptied rather than
        // keeping older A/B data.
        if (this.abConfigMap != null) {
            this.abConfigMap.clear();
        }
        if (this.keys != null) {
            this.keys.clear();
        }
    }

    private void savePref(String encodedKey, String value) {
        // Encoded with OnlineConfigUtil so that readPref can decode it back.
        String encode = OnlineConfigUtil.encode(value);
        SharedPreferencesUtil.getInstance().setStringWithTag("onlineSp2", encodedKey, encode);
    }

    public void setRequestHash(String value) {
        this.requestHash = value;
        // Unlike savePref, the hash is stored without encoding, which matches how
        // loadCachedRequestHash reads it.
        SharedPreferencesUtil.getInstance().setStringWithTag("onlineSp2", "REQUEST_HASH_KEY", value);
    }

    public List<String> getKeys() {
        return this.keys;
    }

    public String getRequestHash() {
        return this.requestHash;
    }

    public void setServerTime(JsonElement jsonElement) {
        if (jsonElement != null) {
            // getAsLong throws if the element is not numeric, and in that case neither value
            // changes.
            this.serverTimestamp = jsonElement.getAsLong();
            // The local anchor uses elapsedRealtime, which counts from boot, so
            // getCurrentServerTime can add the time that has passed since this call.
            this.localTimestamp = SystemClock.elapsedRealtime();
            SharedPreferencesUtil.getInstance().setLong(UserAppHelper.getApplication(), serverTimeKey, this.serverTimestamp);
            SharedPreferencesUtil.getInstance().setLong(UserAppHelper.getApplication(), localTimeKey, this.localTimestamp);
        }
    }

    public void setRetryCount(String baseKey, String countStr) {
        String key = baseKey + "_RETRY_COUNT";
        // Kept only in memory; it is written out when removeKey saves the map, and it is lost
        // whenever parseAbConfig replaces the map.
        this.abConfigMap.put(key, countStr);
    }

    public void cacheRequestParams(Context context, JsonObject req, JsonObject abReply) {
        // Changes the caller's object by stamping the current app version into it before it is
        // saved.
        req.addProperty("_cur_req_ver", VersionUtil.getInstance().getVersionString(context));
        String reqJson = req.toString();
        // Both texts are saved before parsing, so a later lazy load from preferences rebuilds the
        // same state.
        saveAbConfig(abReply);
        savePref("onlineJson2", reqJson);
        // A null A/B reply becomes "", which clears the in-memory A/B data.
        parseConfig(reqJson, abReply == null ? "" : abReply.toString());
        OnlineConfigUtil.log("请求缓存不生效，保存下发的参数配置");
    }

    public void loadCachedRequestHash() {
        String value = SharedPreferencesUtil.getInstance().getStringWithTag("onlineSp2", "REQUEST_HASH_KEY", "");
        // An empty stored value leaves any hash already in memory unchanged.
        if (!TextUtils.isEmpty(value)) {
            this.requestHash = value;
            OnlineConfigUtil.log("getCachedRequestHash hashValue:" + value);
        }
    }

    public void removeKey(String key, boolean save) {
        // Drops the key, its name in the key list and its retry counter. With save set, the whole
        // remaining map, including other retry counters, is written through Gson.
        this.abConfigMap.remove(key);
        this.keys.remove(key);
        this.abConfigMap.remove(key + "_RETRY_COUNT");
        if (save) {
            String jsonStr = new Gson().toJsonTree(this.abConfigMap).getAsJsonObject().toString();
            savePref("onlineJsonAb", jsonStr);
        }
    }

    public String getConfigValue(String key) {
        String str = "";
        try {
            // Loads once from the saved texts; any exception leaves the result as "".
            if (this.configParams == null) {
                parseConfig(readPref("onlineJson2"), readPref("onlineJsonAb"));
            }
            if (this.configParams.containsKey(key)) {
                str = this.configParams.get(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    public void saveVersion(JsonElement jsonElement) {
        String asString;
        // getAsString throws for a JSON object or array, so the caller must pass a primitive.
        if (jsonElement != null && (asString = jsonElement.getAsString()) != null) {
            this.version = asString;
            SharedPreferencesUtil.getInstance().setString(UserAppHelper.getApplication(), versionKey, this.version);
        }
    }

    public int getRetryCount(String baseKey) {
        String key = baseKey + "_RETRY_COUNT";
        String value = this.abConfigMap.get(key);
        if (value != null) {
            // parseInt throws NumberFormatException if the stored count is not an integer; a
            // missing counter gives 0.
            return Integer.parseInt(value);
        }
        return 0;
    }

    public void applyCachedParams(Context context, JsonObject newParams) {
        String cachedJson = readPref("onlineJson2");
        try {
            // If the cached text is not a JSON object, the parse or cast throws, and the only
            // result is a log line: nothing is saved or parsed.
            JsonObject cachedObj = (JsonObject) new JsonParser().parse(cachedJson);
            cachedObj.addProperty("_cur_req_ver", VersionUtil.getInstance().getVersionString(context));
            String merged = cachedObj.toString();
            // The new reply supplies only the A/B settings here; the config values themselves come
            // from the cache.
            saveAbConfig(newParams);
            savePref("onlineJson2", merged);
            parseConfig(merged, newParams == null ? "" : newParams.toString());
            OnlineConfigUtil.log("请求缓存生效中，缓存参数配置 = " + merged);
        } catch (Exception e) {
            OnlineConfigUtil.log("请求缓存生效中，本地配置合并版本号失败, exception:" + e.getMessage());
        }
    }

    public HashMap<String, String> getConfigParams() {
        if (this.configParams == null) {
            parseConfig(readPref("onlineJson2"), readPref("onlineJsonAb"));
        }
        // Returns a copy, so callers cannot change the cache through it; getAbConfigMap, by
        // contrast, hands out the live map.
        return new HashMap<>(this.configParams);
    }

    public Map<String, String> getAbConfigMap() {
        return this.abConfigMap;
    }

    public void saveAbConfig(JsonObject abConfig) {
        if (abConfig != null) {
            OnlineConfigUtil.log("" + abConfig);
            savePref("onlineJsonAb", abConfig.toString());
        } else {
            // Null is saved as an empty string, which parseAbConfig treats as no A/B data and
            // clears.
            savePref("onlineJsonAb", "");
        }
    }

    public boolean isReady() {
        return this.ready;
    }

    public long getServerTime() {
        if (this.serverTimestamp == null) {
            this.serverTimestamp = SharedPreferencesUtil.getInstance().getLong(UserAppHelper.getApplication(), serverTimeKey, 0L);
        }
        return this.serverTimestamp;
    }

    public void markReady() {
        this.ready = true;
        OnlineConfigUtil.log("通知在线参数已经拿到, 结果:true");
    }

    public String getVersion() {
        if (this.version == null) {
            this.version = SharedPreferencesUtil.getInstance().getString(UserAppHelper.getApplication(), versionKey, "");
        }
        // An empty stored version is reported as null.
        return TextUtils.isEmpty(this.version) ? null : this.version;
    }

    public void clearTimestamps() {
        this.serverTimestamp = 0L;
        this.localTimestamp = 0L;
        SharedPreferencesUtil.getInstance().setLong(UserAppHelper.getApplication(), serverTimeKey, 0L);
        SharedPreferencesUtil.getInstance().setLong(UserAppHelper.getApplication(), localTimeKey, 0L);
    }

    // Server time extrapolated by the elapsed time since it was received; resets if the clock base is invalid
    public long getCurrentServerTime() {
        long serverTime = getServerTime();
        // 0 means no server time was ever stored, or it was cleared.
        if (serverTime == 0) {
            return 0L;
        }
        long realtime = SystemClock.elapsedRealtime();
        long localTime = getLocalTime();
        // Example: server time 1,000,000, anchor 5,000 and current 8,000 give 1,003,000. An anchor
        // of 0, or an anchor above the current elapsedRealtime (as after a reboot restarts that
        // clock), clears both values.
        if (localTime != 0 && localTime <= realtime) {
            return (realtime + serverTime) - localTime;
        }
        clearTimestamps();
        return 0L;
    }
}
