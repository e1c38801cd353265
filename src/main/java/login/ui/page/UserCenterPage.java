/*
 * Shows the logged-in account's name and ID and wires four buttons. Switch dismisses the page
 * through DialogManager, then calls onExitConfirmed. Log out and delete only report the click to
 * the listener. Close runs onDismiss, which also calls the listener's onDisMiss.
 */
package login.ui.page;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.account.bean.LoginDateBean;
import com.common.account.view.DialogManager;
import com.common.login.ui.R;

import base.BaseLoginDialog;
import callback.Callback;
import callback.UserCenterCallback;
import e0.AccountManager;

/**
 * The user center (user_security_tag): the logged-in account, switch account, log out, delete the
 * account, close.
 */
public class UserCenterPage extends BaseLoginDialog {

    private UserCenterCallback listener;

    public UserCenterPage(Context context, String tag) {
        super(context, tag, R.layout.login_user_center);
    }

    @Override
    public void setListener(Callback listener) {
        // Any other Callback type throws ClassCastException here; null passes the cast.
        this.listener = (UserCenterCallback) listener;
    }

    @Override
    public void bindViews(ViewGroup rootView) {
        super.bindViews(rootView);
        // The button handlers call the listener without a null check, so it must be set before the
        // buttons are clicked.
        rootView.findViewById(R.id.login_user_switch).setOnClickListener(v -> {
            DialogManager.getInstance().dismiss((String) getTag());
            listener.onExitConfirmed();
        });
        rootView.findViewById(R.id.login_user_exit).setOnClickListener(v -> listener.onExitClicked());
        rootView.findViewById(R.id.login_user_cancel).setOnClickListener(v -> listener.onCancelClicked());
        rootView.findViewById(R.id.login_user_close).setOnClickListener(v -> onDismiss());
    }

    @Override
    public void show(String data) {
        super.show(data);
        // Read on every show, so the text follows the account current at that time.
        LoginDateBean account = AccountManager.getInstance().getUserInfo();
        String text = "";
        if (account != null) {
            String name = account.getUserInfo() == null ? "" : account.getUserInfo().getUserName();
            // For example, an empty name with user ID 42 gives the guest string then a new line
            // and "ID 42"; with no account the text is empty.
            text = (TextUtils.isEmpty(name) ? getContext().getString(R.string.login_user_guest) : name)
                    + "\nID " + account.getUserId();
        }
        ((TextView) findViewById(R.id.login_user_account)).setText(text);
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        if (listener != null) {
            listener.onDisMiss();
        }
    }
}
