package callback;

/**
 * A boolean result: login done, logout or cancel-account done.
 */
public interface LogoutCallback {
    void onResult(boolean success);
}
