package callback;

/**
 * The relogin popup shown when the token is no longer valid.
 */
public interface OffsiteLoginCallback extends Callback {
    void onLogoutSuccess();
}
