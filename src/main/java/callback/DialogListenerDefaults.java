package callback;

/**
 * Shared default of the page listeners: a page that is not shown counts as closed at once.
 */
public class DialogListenerDefaults {
    public static void onNoUiMiss(Callback callback) {
        callback.onDisMiss();
    }
}
