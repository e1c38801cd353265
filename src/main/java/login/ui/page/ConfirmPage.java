/*
 * Shows a confirm dialog whose texts are string resources named from the lowercased tag plus
 * _title, _message, _positive and _negative. The listener's type decides what the buttons do. A
 * ConfirmDialogCallback gets onConfirm and closes the page itself. A BindAccountCallback hears
 * retry or confirm after the page is dismissed. With no listener, the negative button is hidden.
 */
package login.ui.page;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.account.utils.AccountUtil;
import com.common.account.view.DialogManager;
import com.common.login.ui.R;

import base.BaseLoginDialog;
import callback.BindAccountCallback;
import callback.Callback;
import callback.ConfirmDialogCallback;

/**
 * A question with its answers, its texts named after the page tag (login_out_tag: log out;
 * Cancellation_out_tag: delete the account; cancellation_success_tag: the account is deleted;
 * bind_fail_exist_account: the account to bind belongs to another player).
 */
public class ConfirmPage extends BaseLoginDialog {

    private final String name;
    private Callback listener;

    public ConfirmPage(Context context, String tag) {
        super(context, tag, R.layout.login_confirm_page);
        // Lowercasing makes a tag such as Cancellation_out_tag look up cancellation_out_tag_title
        // and the like.
        name = tag.toLowerCase();
    }

    @Override
    public void setListener(Callback listener) {
        this.listener = listener;
    }

    private String text(String part) {
        return AccountUtil.getInstance().getStringByName(name + "_" + part);
    }

    @Override
    public void bindViews(ViewGroup rootView) {
        super.bindViews(rootView);
        ((TextView) rootView.findViewById(R.id.login_confirm_title)).setText(text("title"));
        ((TextView) rootView.findViewById(R.id.login_confirm_message)).setText(text("message"));
        TextView positive = rootView.findViewById(R.id.login_confirm_positive);
        positive.setText(text("positive"));
        positive.setOnClickListener(v -> onPositive());
        TextView negative = rootView.findViewById(R.id.login_confirm_negative);
        // The negative text is optional: when its resource is empty, the layout's own button text
        // stays.
        if (!text("negative").isEmpty()) {
            negative.setText(text("negative"));
        }
        negative.setOnClickListener(v -> onNegative());
    }

    @Override
    public void show(String data) {
        super.show(data);
        // Checked on every show, so the button follows whichever listener is set at that moment.
        findViewById(R.id.login_confirm_negative).setVisibility(listener == null ? View.GONE : View.VISIBLE);
    }

    private void onPositive() {
        if (listener instanceof ConfirmDialogCallback) {
            // the listener closes the page once the request succeeds
            ((ConfirmDialogCallback) listener).onConfirm();
        } else if (listener instanceof BindAccountCallback) {
            // Dismissed first, so the page is already gone when onBindRetry runs.
            DialogManager.getInstance().dismiss((String) getTag());
            ((BindAccountCallback) listener).onBindRetry();
        } else {
            // With no listener, or any other Callback type, the positive button only closes the
            // page.
            DialogManager.getInstance().dismiss((String) getTag());
        }
    }

    private void onNegative() {
        if (listener instanceof BindAccountCallback) {
            DialogManager.getInstance().dismiss((String) getTag());
            ((BindAccountCallback) listener).onBindConfirmed();
        } else {
            // Other listeners go through onDismiss, which also calls their onDisMiss.
            onDismiss();
        }
    }

    @Override
    public void onDismiss() {
        // Runs for the close path and for the negative button of non-bind listeners alike.
        super.onDismiss();
        if (listener != null) {
            listener.onDisMiss();
        }
    }
}
