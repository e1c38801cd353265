package callback;

/**
 * The bind-conflict page: the third-party account already belongs to another user.
 */
public interface BindAccountCallback extends Callback {
    void onBindRetry();

    void onBindConfirmed();
}
