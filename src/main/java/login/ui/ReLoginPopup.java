/*
 * A blocking re-login notice shown over the current activity. showDialog adds a translucent mask
 * that swallows touches, then adds this layout centred on the activity content and builds the
 * icon, title, description and button in code. The button notifies the OffsiteLoginCallback and
 * removes both the popup and the mask. show(tag) only calls showDialog, and canDismiss returns
 * false.
 */
package login.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import callback.Callback;
import callback.OffsiteLoginCallback;
import com.common.account.utils.AccountUtil;
import com.common.common.UserAppHelper;
import com.common.common.utils.DateUtil;
import page.LoginPage;
import resource.ResourceUtil;

public class ReLoginPopup extends RelativeLayout implements LoginPage {

    /**
     * Created by addMask during showDialog and removed with the popup in removeFromParent.
     */
    private RelativeLayout maskLayer;

    private OffsiteLoginCallback reLoginListener;

    /**
     * The tag is stored as the view's tag; padding is cleared so the rounded background fills the
     * view.
     */
    public ReLoginPopup(Context context, String tag) {
        super(context);
        setPadding(0,0,0,0);
        setTag(tag);
    }

    @Override
    public void setListener(Callback listener) {
        // Throws ClassCastException if the callback is not an OffsiteLoginCallback.
        this.reLoginListener = (OffsiteLoginCallback) listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void addMask(Activity activity){
        maskLayer = new RelativeLayout(activity);
        maskLayer.setBackgroundColor(Color.argb(160, 0, 0, 0));
        maskLayer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        activity.addContentView(maskLayer, params);
    }

    /**
     * Removes the popup and the mask separately, since each was added to the activity on its own;
     * the null checks let this run even if nothing was attached.
     */
    private void removeFromParent(){
        ViewGroup gp = (ViewGroup) this.getParent();
        if(gp != null){
            gp.removeView(this);
        }
        if(maskLayer != null) {
            ViewGroup p = (ViewGroup) maskLayer.getParent();
            if (p != null) p.removeView(maskLayer);
        }
    }

    public void showDialog(){
        Activity activity = UserAppHelper.getInstance().getCurrentActivity();
        // Nothing is shown without a live activity, so the mask is never added in that case.
        if(activity == null || activity.isFinishing())
            return;
        //添加蒙版到 activity 上
        addMask(activity);
        //添加提示主体
        setBackgroundResource(ResourceUtil.getResourceId("drawable", "login_shape_round_bg_white"));
        FrameLayout.LayoutParams _p =new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The width is 370dp, reduced to the screen width minus 20px on narrow screens; the height
        // is a fixed 330dp.
        _p.width = Math.min(DateUtil.dip2px(activity, 370), DateUtil.getScreenWidth(activity) - 20);
        _p.height = DateUtil.dip2px(activity, 330);
        _p.gravity = Gravity.CENTER;
        activity.addContentView(this, _p);

        ImageView icon = new ImageView(activity);
        // Fixed ids let the RelativeLayout BELOW rules place the title under the icon and the
        // description under the title.
        final int id = 10009;
        icon.setId(id);
        icon.setBackgroundResource(ResourceUtil.getResourceId("drawable", "login_notice_blue"));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_HORIZONTAL);
        params.setMargins(0, DateUtil.dip2px(activity, 48), 0, 0);
        addView(icon, params);

        TextView title = new TextView(activity);
        final int titleID = 10010;
        title.setId(titleID);
        title.setText(AccountUtil.getInstance().getStringByName("jh_login_other"));
        // The dimension read from resources is applied as an sp value.
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, AccountUtil.getInstance().getDimenPx("jh_text_16"));
        title.setTextColor(Color.parseColor("#54545a"));
        LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params2.addRule(RelativeLayout.BELOW, id);
        params2.setMargins(DateUtil.dip2px(activity, 40), DateUtil.dip2px(activity, 14), DateUtil.dip2px(activity, 40), 0);
        addView(title, params2);

        TextView desp = new TextView(activity);
        final int despID = 10011;
        desp.setId(despID);
        desp.setGravity(Gravity.CENTER);
        desp.setText(AccountUtil.getInstance().getStringByName("jh_login_other_notice"));
        desp.setTextSize(TypedValue.COMPLEX_UNIT_SP, AccountUtil.getInstance().getDimenPx("jh_text_16"));
        desp.setTextColor(Color.parseColor("#909190"));
        LayoutParams params3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params3.addRule(BELOW, titleID);
        params3.setMargins(DateUtil.dip2px(activity, 20), DateUtil.dip2px(activity, 14), DateUtil.dip2px(activity, 20), 0);
        addView(desp, params3);

        Button fresh = new Button(activity);
        fresh.setPadding(0, 0, 0, 0);
        fresh.setBackgroundResource(ResourceUtil.getResourceId("drawable", "login_shape_round_bg_blue"));
        fresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v){
                // The listener is notified before removal, so the popup is still attached during
                // the callback.
                if(getReLoginListener() != null)
                    getReLoginListener().onLogoutSuccess();
                removeFromParent();
            }
        });
        fresh.setText(AccountUtil.getInstance().getStringByName("jh_re_login"));
        fresh.setTextSize(TypedValue.COMPLEX_UNIT_SP, AccountUtil.getInstance().getDimenPx("jh_text_button"));
        fresh.setGravity(Gravity.CENTER);
        fresh.setTextColor(Color.WHITE);
        fresh.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        LayoutParams params4 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params4.width = DateUtil.dip2px(activity, 322);
        params4.height = DateUtil.dip2px(activity, 46);
        // The button is pinned to the bottom edge with a 23dp margin rather than stacked below the
        // description.
        params4.addRule(ALIGN_PARENT_BOTTOM);
        params4.addRule(CENTER_HORIZONTAL);
        params4.setMargins(0, 0, 0, DateUtil.dip2px(activity, 23));
        addView(fresh, params4);
    }

    public OffsiteLoginCallback getReLoginListener() {
        return reLoginListener;
    }

    @Override
    public void show(String tag) {
        showDialog();
    }

    @Override
    public void finish() {

    }

    @Override
    public boolean canDismiss() {
        // Reports that this notice cannot be dismissed; only the button removes it.
        return false;
    }
}
