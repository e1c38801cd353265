// Stand-in for the maker's test-device registry server, which can't be had here, in the shape of
// its client: an upload goes in, the answer comes back through the callback. It keeps each
// uploaded device by its "device_id" (a later upload of the same device replaces the record) and
// answers {"code":0,"count":<devices held>}; an upload without device_id gets {"code":1}.
package routeserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TestDeviceServer {

    public interface Callback {
        void onAnswer(JSONObject answer);
    }

    private static final Map<String, JSONObject> devices = new ConcurrentHashMap<>();

    public static void upload(JSONObject device, Callback callback) {
        try {
            String id = device.optString("device_id", "");
            if (id.isEmpty()) {
                callback.onAnswer(new JSONObject().put("code", 1).put("msg", "no device_id"));
                return;
            }
            devices.put(id, device);
            callback.onAnswer(new JSONObject().put("code", 0).put("count", devices.size()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The record held for a device, or null. */
    public static JSONObject device(String id) {
        return devices.get(id);
    }

    private TestDeviceServer() {
    }
}
