/*
 * Records game callbacks for tests. install places a recorder in the shared static instance, so
 * callbacks sent through the helper are kept in sent until uninstall clears it. Only sendCallback
 * records anything: it stores a copy of each payload with its main code under cd, and last returns
 * the newest copy with a given code. The other overrides do nothing or return fixed values.
 */
package app.callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in the game's place: keeps each numbered callback the SDK sends.
 */
public class GameCallbackRecorder extends GameCallbackHelper {
    /**
     * Payloads are kept oldest first, and each is a separate copy tagged with its code.
     */
    public final List<HashMap<String, Object>> sent = new ArrayList<>();

    public static GameCallbackRecorder install() {
        GameCallbackRecorder recorder = new GameCallbackRecorder();
        // Until uninstall runs, every caller of the shared instance reaches this recorder.
        instance = recorder;
        return recorder;
    }

    public static void uninstall() {
        instance = null;
    }

    /** The payload of the last callback with this code, or null. */
    public HashMap<String, Object> last(String code) {
        HashMap<String, Object> found = null;
        // The loop scans the whole list and keeps overwriting found, so the latest match wins, and
        // null means no match.
        for (HashMap<String, Object> params : sent) {
            if (code.equals(params.get("cd"))) {
                found = params;
            }
        }
        return found;
    }

    @Override
    protected void sendCallback(String mainCode, HashMap<String, Object> params) {
        // Copies the payload so later changes by the caller do not alter the record, and a null
        // payload becomes an empty map. A cd key in the payload is overwritten by the main code.
        HashMap<String, Object> copy = params == null ? new HashMap<String, Object>() : new HashMap<>(params);
        copy.put("cd", mainCode);
        sent.add(copy);
    }

    @Override
    public void sendCallbackWithCode(String callbackCode, int code, String msg) {
    }

    @Override
    protected void sendListCallback(String mainCode, List<Map<String, String>> params) {
    }

    @Override
    public void onStateChanged(int pState) {
    }

    @Override
    public void onResultReceived(String ordrID, String ordrStatus) {
    }

    @Override
    public void onMessageReceived(String msg) {
    }

    @Override
    public int queryStateById(int state) {
        return 0;
    }

    @Override
    public int queryResultCode(int code, String msg) {
        return 0;
    }

    @Override
    public int getStatusCode() {
        return 0;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public int getPlatformType() {
        return 0;
    }

    @Override
    public void release() {
    }
}
