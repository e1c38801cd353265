package callback;

/**
 * The user center page: exit, cancel account, close.
 */
public interface UserCenterCallback extends Callback {
    void onExitConfirmed();

    void onExitClicked();

    void onCancelClicked();
}
