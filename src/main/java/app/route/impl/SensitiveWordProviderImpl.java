package app.route.impl;

import com.common.route.sensitiveword.SensitiveWordProvider;

import net.rentarex.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

import routeserver.SensitiveWordServer;

/**
 * Sends text the player entered to the maker's moderation server; its answer ({"pass", "content"
 * with the listed words masked, "hits"}) goes to the callback as a JSON string.
 */
public class SensitiveWordProviderImpl implements SensitiveWordProvider {

    @Override
    public void checkThirdSensitiveInfo(int enterType, String type, String content, ResultCallback<String> callback) {
        JSONObject request;
        try {
            request = new JSONObject().put("enterType", enterType).put("type", type).put("content", content);
        } catch (JSONException e) {
            callback.onFailed("-1", e.getMessage());
            return;
        }
        SensitiveWordServer.check(request, new SensitiveWordServer.Callback() {
            @Override
            public void onAnswer(JSONObject answer) {
                if (answer.optInt("code", -1) == 0) {
                    callback.onSuccess(answer.toString());
                } else {
                    callback.onFailed(String.valueOf(answer.optInt("code", -1)), answer.optString("msg"));
                }
            }

            @Override
            public void onError(String code, String msg) {
                callback.onFailed(code, msg);
            }
        });
    }
}
