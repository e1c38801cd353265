package login;

/**
 * Result of a login the game started through AccountLoginHelper.
 */
public interface LoginResultCallback {
    void onResult(int code, String msg);
}
