/*
 * The Builder holds the title, text, call-to-action text and an optional media view with its size.
 * render fails when the layout or title is missing. Otherwise it always creates its own TextViews
 * for title and text, adds a Button only for a non-empty action text, and arranges them in one row
 * inside nativeAdLayout. That layout then becomes this FrameLayout's only child and success is
 * reported. It never downloads media; a media view is shown only when one was set.
 */
package com.jh.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A native ad drawn as a banner: media on the left, title and text in the middle, the call to
 * action on the right, all inside the ad's own layout.
 */
public class NativeRenderView extends FrameLayout {
    private Builder builder;

    public interface RenderListener {
        void onRenderSuccess(NativeRenderView view);

        void onRenderFail(String msg);
    }

    public NativeRenderView(Context context) {
        super(context);
    }

    public void render(RenderListener listener) {
        if (builder == null || builder.nativeAdLayout == null || TextUtils.isEmpty(builder.title)) {
            listener.onRenderFail("no layout or title");
            return;
        }
        Context context = getContext();
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        if (builder.mediaView != null) {
            // The media view is detached first, because adding a view that still has a parent
            // throws.
            if (builder.mediaView.getParent() instanceof ViewGroup) {
                ((ViewGroup) builder.mediaView.getParent()).removeView(builder.mediaView);
            }
            // The media is sized by mediaW and mediaH, both WRAP_CONTENT unless set.
            row.addView(builder.mediaView, new LinearLayout.LayoutParams(builder.mediaW, builder.mediaH));
        }
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText(builder.title);
        texts.addView(title);
        // A null desc still yields an empty text view, so the column always holds two lines.
        TextView desc = new TextView(context);
        desc.setText(builder.desc);
        texts.addView(desc);
        // Zero width with weight 1 gives the text column the width left by the media and the
        // button.
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // A null or empty action text leaves the row without a call-to-action button.
        if (!TextUtils.isEmpty(builder.ctaText)) {
            Button cta = new Button(context);
            cta.setText(builder.ctaText);
            row.addView(cta);
        }
        // Clearing first makes a repeated render replace the old row instead of adding a second
        // one.
        builder.nativeAdLayout.removeAllViews();
        builder.nativeAdLayout.addView(row);
        // The layout must leave its old parent before it can be added to this frame.
        if (builder.nativeAdLayout.getParent() instanceof ViewGroup) {
            ((ViewGroup) builder.nativeAdLayout.getParent()).removeView(builder.nativeAdLayout);
        }
        removeAllViews();
        addView(builder.nativeAdLayout);
        listener.onRenderSuccess(this);
    }

    public static class Builder {
        private ViewGroup nativeAdLayout;
        private View mediaView;
        private String title, desc, ctaText;
        private int renderType, mediaLayoutType;
        private int mediaH = ViewGroup.LayoutParams.WRAP_CONTENT, mediaW = ViewGroup.LayoutParams.WRAP_CONTENT;

        public Builder setRenderType(int renderType) { this.renderType = renderType; return this; }
        public Builder setNativeAdLayout(ViewGroup layout) { this.nativeAdLayout = layout; return this; }
        public Builder setMediaView(View mediaView) { this.mediaView = mediaView; return this; }
        public Builder setTitle(String title) { this.title = title; return this; }
        public Builder setDesc(String desc) { this.desc = desc; return this; }
        public Builder setCtaText(String ctaText) { this.ctaText = ctaText; return this; }
        public Builder setMediaLayoutType(int type) { this.mediaLayoutType = type; return this; }
        public Builder setMediaH(int h) { this.mediaH = h; return this; }
        public Builder setMediaW(int w) { this.mediaW = w; return this; }

        public NativeRenderView build(Context context) {
            NativeRenderView view = new NativeRenderView(context);
            view.builder = this;
            return view;
        }
    }
}
