package common.onlineconfig;

import com.common.common.CoreBoot;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

/** Takes in a set of online parameters as the server's reply would be (tests only). */
public final class OnlineParams {
    public static void set(String... keyValues) {
        JsonObject json = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            json.addProperty(keyValues[i], keyValues[i + 1]);
        }
        ((OnlineConfigCache) CoreBoot.getStatic(OnlineConfig.class, "cache"))
                .cacheRequestParams(RuntimeEnvironment.getApplication(), json, null);
    }
}
