/*
 * A page listener that adds one confirm action to the close and no-UI calls.
 */
package callback;

public interface ConfirmDialogCallback extends Callback {
    void onConfirm();
}
