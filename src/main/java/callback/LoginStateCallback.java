package callback;

/**
 * Listener of the login status page (loading, success, fail).
 */
public interface LoginStateCallback extends Callback {
}
