package callback;

/**
 * Base listener of a login page: the page was closed by the user, or was not shown because the
 * login runs without UI.
 */
public interface Callback {
    void onDisMiss();

    void onNoUiMiss();
}
