/*
 * Shows a spinner with a loading text until show gets an outcome. For success or failure, it hides
 * the spinner and shows the matching text. After OUTCOME_SHOWN_MS it closes itself and calls the
 * listener's onDisMiss. canDismiss answers false.
 */
package login.ui.page;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.common.login.ui.R;

import base.BaseLoginDialog;
import callback.Callback;

/**
 * Loading (loading_login_tag) and login status (login_status_tag): "0" or "" is loading; "1" or
 * "success", "2" or "fail" show the outcome for a second, then the page closes and tells its
 * listener.
 */
public class LoginStatePage extends BaseLoginDialog {

    private static final long OUTCOME_SHOWN_MS = 1000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Callback listener;
    /**
     * Counts shows so that a pending close only acts for the latest one.
     */
    private int shownState;

    public LoginStatePage(Context context, String tag) {
        super(context, tag, R.layout.login_state_page);
    }

    @Override
    public void setListener(Callback listener) {
        this.listener = listener;
    }

    @Override
    public void show(String data) {
        super.show(data);
        // Any other data, null included, counts as loading.
        boolean success = "1".equals(data) || "success".equals(data);
        boolean fail = "2".equals(data) || "fail".equals(data);
        findViewById(R.id.login_state_progress).setVisibility(success || fail ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.login_state_text)).setText(
                success ? R.string.login_state_success : fail ? R.string.login_state_fail : R.string.login_state_loading);
        // For example, success is shown (state 1), then loading again (state 2): the pending close
        // sees 1 against 2 and does nothing.
        int state = ++shownState;
        if (success || fail) {
            // Captured now, so the listener notified is the one set when the outcome was shown.
            Callback outcomeListener = listener;
            handler.postDelayed(() -> {
                if (state == shownState) {
                    onDismiss();
                    if (outcomeListener != null) {
                        outcomeListener.onDisMiss();
                    }
                }
            }, OUTCOME_SHOWN_MS);
        }
    }

    @Override
    public boolean canDismiss() {
        return false;
    }
}
