package callback;

import org.json.JSONObject;

/**
 * Answer of the account server to a batch game-doc call.
 */
public interface ServerListener {
    void serverSuccess(JSONObject body, String signature);

    void userOffLine(String gameId);

    void serverFail(String gameId, String error, String errorMsg);
}
