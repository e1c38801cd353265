package callback;

/**
 * Answer of the account server to a single game-doc call.
 */
public interface ResultListener {
    void onFail(String gameId);

    void onSuccess(String gameId, String doc);
}
