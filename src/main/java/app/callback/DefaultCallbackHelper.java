/*
 * Turns each callback into a code plus a JSON string and passes both to deliver, which logs them
 * and hands them to the game screen on the UI thread if that screen is on top. If another screen
 * is on top, the message is logged and dropped. Map callbacks become a JSON object and list
 * callbacks a JSON array of objects. sendCallbackWithCode wraps an int code and text into the map
 * form. The state, result and message hooks only log, and the query methods return their input.
 */
package app.callback;

import android.app.Activity;

import com.common.common.UserAppHelper;
import com.common.common.utils.DevLog;
import com.weltaria.game.GameAct;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Delivers the numbered callbacks to the game, GameAct: each one as its code and a JSON message,
 * on the main thread, and logged.
 */
public class DefaultCallbackHelper extends GameCallbackHelper {

    static final String TAG = "COM-GameCallback";

    /**
     * The top activity is read at the moment of the call, so a callback sent while another screen
     * is in front is lost, not queued.
     */
    private void deliver(String mainCode, String message) {
        DevLog.logDebugPlain(TAG, "cd " + mainCode + " " + message);
        Activity activity = UserAppHelper.getTopActivity();
        if (activity instanceof GameAct) {
            activity.runOnUiThread(() -> ((GameAct) activity).onGameCallback(mainCode, message));
        } else {
            DevLog.logDebugPlain(TAG, "cd " + mainCode + " not delivered: the game is not showing");
        }
    }

    @Override
    protected void sendCallback(String mainCode, HashMap<String, Object> params) {
        // A null map is sent as "{}", so the game always gets parseable JSON.
        deliver(mainCode, new JSONObject(params == null ? new HashMap<String, Object>() : params).toString());
    }

    @Override
    public void sendCallbackWithCode(String callbackCode, int code, String msg) {
        // Example: ("pay", 0, "ok") delivers "pay" with code 0 and msg "ok" in one object; HashMap
        // sets no key order.
        HashMap<String, Object> params = new HashMap<>(4);
        params.put("code", code);
        params.put("msg", msg);
        sendCallback(callbackCode, params);
    }

    @Override
    protected void sendListCallback(String mainCode, List<Map<String, String>> params) {
        // A null list gives "[]", and each map becomes one object in list order.
        JSONArray array = new JSONArray();
        if (params != null) {
            for (Map<String, String> item : params) {
                array.put(new JSONObject(item));
            }
        }
        deliver(mainCode, array.toString());
    }

    @Override
    public void onStateChanged(int pState) {
        DevLog.logDebugPlain(TAG, "state " + pState);
    }

    @Override
    public void onResultReceived(String ordrID, String ordrStatus) {
        DevLog.logDebugPlain(TAG, "result " + ordrID + " " + ordrStatus);
    }

    @Override
    public void onMessageReceived(String msg) {
        DevLog.logDebugPlain(TAG, "message " + msg);
    }

    @Override
    public int queryStateById(int state) {
        return state;
    }

    @Override
    public int queryResultCode(int code, String msg) {
        return code;
    }

    @Override
    public int getStatusCode() {
        // Gives 1 while the game screen is on top and 0 otherwise, by the same test as isReady.
        return isReady() ? 1 : 0;
    }

    @Override
    public boolean isReady() {
        return UserAppHelper.getTopActivity() instanceof GameAct;
    }

    @Override
    public int getPlatformType() {
        return 0;
    }

    @Override
    public void release() {
        DevLog.logDebugPlain(TAG, "release");
    }
}
