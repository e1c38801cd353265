package page;

import callback.Callback;

/**
 * A login page that DialogManager shows by tag.
 */
public interface LoginPage {
    void setListener(Callback listener);

    /**
     * Shows the page, or shows it again with new data.
     */
    void show(String data);

    /**
     * Closes the page without calling its listener.
     */
    void finish();

    boolean canDismiss();
}
