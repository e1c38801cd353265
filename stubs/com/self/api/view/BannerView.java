/* Stand-in for the maker's own "API" ad SDK, com.self.api: only the members the project calls. */
package com.self.api.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.self.api.utils.AdViewListener;

/**
 * A banner of the API SDK's ad source apiId: a load fills it with the ad of the placement (an
 * empty app id or placement gets none), answered on the main thread. A tap on the ad is a click;
 * with showClose, a close button ends it. It tells onDisplayed when first attached.
 */
public class BannerView extends LinearLayout {
    private final int apiId;
    private final String appId;
    private final String pid;
    private final AdViewListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean showClose;
    private boolean destroyed;

    public BannerView(Context context, int apiId, String appId, String pid, AdViewListener listener) {
        super(context);
        this.apiId = apiId;
        this.appId = appId;
        this.pid = pid;
        this.listener = listener;
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setRotate(boolean rotate) {
    }

    public void showClose(boolean showClose) {
        this.showClose = showClose;
    }

    public void load() {
        main.post(() -> {
            if (destroyed) {
                return;
            }
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(pid)) {
                listener.onRecieveFailed(this, "no ad for placement " + pid);
                return;
            }
            TextView text = new TextView(getContext());
            text.setText("Ad " + apiId + "/" + pid);
            text.setTextColor(Color.BLACK);
            setBackgroundColor(Color.LTGRAY);
            addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            setOnClickListener(v -> listener.onClicked(this));
            if (showClose) {
                Button close = new Button(getContext());
                close.setText("Close");
                close.setOnClickListener(v -> listener.onClosedAd(this));
                addView(close);
            }
            listener.onRecieveSuccess(this, "api-creative-" + apiId + "-" + pid, false);
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        listener.onDisplayed(this);
    }

    public void onDestroy() {
        destroyed = true;
        removeAllViews();
    }
}
