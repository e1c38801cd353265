package base;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.common.account.utils.AccountUtil;
import com.common.account.view.DialogManager;
import com.common.common.utils.DateUtil;

import page.LoginPage;

/**
 * A login page built from a layout and shown in a dialog window on the current activity.
 * DialogManager closes it with finish(); a user's close (back) goes to onDismiss().
 */
public abstract class BaseLoginDialog extends LinearLayout implements LoginPage {

    private final String pageTag;
    private Dialog dialog;
    private boolean bound;

    public BaseLoginDialog(Context context, String tag, int layoutRes) {
        super(context);
        this.pageTag = tag;
        setTag(tag);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(layoutRes, this, true);
    }

    /**
     * Finds the page's views and sets them up, once, before the page first shows.
     */
    public void bindViews(ViewGroup rootView) {
    }

    public float getMaxWidth() {
        return dpToPx(360);
    }

    public float dpToPx(int dp) {
        return DateUtil.dpToPx(getContext(), dp);
    }

    public void logEvent(String msg) {
        AccountUtil.logAccount(pageTag + " " + msg);
    }

    @Override
    public void show(String data) {
        if (!bound) {
            bound = true;
            bindViews(this);
        }
        if (dialog == null) {
            dialog = new Dialog(getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            int width = (int) Math.min(getMaxWidth(), DateUtil.getScreenWidth(getContext()));
            dialog.setContentView(this, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setCancelable(canDismiss());
            dialog.setOnCancelListener(d -> onDismiss());
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void finish() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * The user closed the page: it leaves DialogManager; subclasses then tell their listener.
     */
    public void onDismiss() {
        DialogManager.getInstance().dismiss(pageTag);
    }

    @Override
    public boolean canDismiss() {
        return true;
    }
}
