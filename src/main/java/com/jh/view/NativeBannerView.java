/*
 * The Builder gathers the asset strings, any views the network supplies, and the media size; build
 * binds a new view to it. render first checks the layout and title. For render type 0 with a media
 * url but no media view, it downloads the image, stores it as the builder's media view and calls
 * itself again. On the drawing path it arranges media, a text column, the call to action and the
 * ad options view in one row inside nativeAdLayout, then wraps that layout in this FrameLayout.
 * The title, text and action views actually used are kept for the getters.
 */
package com.jh.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.ImageRequest;

/**
 * A native ad drawn as a banner from its assets (title, text, call to action, media); the
 * network may hand its own views for them, or only the media's url (render type 0).
 */
public class NativeBannerView extends FrameLayout {
    private Builder builder;
    /**
     * Set by each render that reaches the drawing path; null before that.
     */
    private View titleView, descView, ctaView;

    public interface RenderListener {
        void onRenderSuccess(NativeBannerView view);

        void onRenderFail(String msg);
    }

    public NativeBannerView(Context context) {
        super(context);
    }

    public void render(RenderListener listener) {
        // A null or empty title fails even when a title view was supplied.
        if (builder == null || builder.nativeAdLayout == null || TextUtils.isEmpty(builder.title)) {
            listener.onRenderFail("no layout or title");
            return;
        }
        // Render type 0: the view fetches the media from its url first.
        if (builder.renderType == 0 && builder.mediaView == null && !TextUtils.isEmpty(builder.mediaUrl)) {
            int width = getResources().getDisplayMetrics().widthPixels;
            // The bitmap is limited to the screen width on both sides with its aspect kept: on a
            // 1080 px wide screen it fits within 1080 x 1080. RGB_565 uses 2 bytes per pixel
            // instead of 4.
            VolleySingleton.getInstance(getContext()).addToRequestQueue(new ImageRequest(builder.mediaUrl, bitmap -> {
                ImageView media = new ImageView(getContext());
                media.setImageBitmap(bitmap);
                builder.mediaView = media;
                // The second call skips the download branch because mediaView is now set; a failed
                // download ends with onRenderFail and nothing drawn.
                render(listener);
            }, width, width, ImageView.ScaleType.FIT_CENTER, Bitmap.Config.RGB_565,
                    error -> listener.onRenderFail("media not loaded: " + error)));
            return;
        }
        Context context = getContext();
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        if (builder.mediaView != null) {
            // The media is sized by mediaW and mediaH, both WRAP_CONTENT unless set.
            row.addView(detach(builder.mediaView), new LinearLayout.LayoutParams(builder.mediaW, builder.mediaH));
        }
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        titleView = textView(builder.titleView, builder.title);
        texts.addView(titleView);
        descView = textView(builder.descView, builder.desc);
        texts.addView(descView);
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // A supplied action view is reused with ctaText; otherwise a new Button is made, and it
        // gets its text only in the next step.
        ctaView = builder.actionView != null ? textView(builder.actionView, builder.ctaText) : new Button(context);
        if (ctaView instanceof TextView) {
            ((TextView) ctaView).setText(builder.ctaText);
        }
        row.addView(ctaView);
        if (builder.adOptionsView != null) {
            row.addView(detach(builder.adOptionsView));
        }
        builder.nativeAdLayout.removeAllViews();
        builder.nativeAdLayout.addView(row);
        removeAllViews();
        // The layout leaves any previous parent before becoming this frame's only child.
        addView(detach(builder.nativeAdLayout));
        listener.onRenderSuccess(this);
    }

    /**
     * A supplied view is detached and reused. If it is not a TextView it is kept with its own
     * content and the text is not applied. A null text shows as empty.
     */
    private View textView(View given, String text) {
        View view = given != null ? detach(given) : new TextView(getContext());
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
        return view;
    }

    private static View detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    public View getTitleView() {
        return titleView;
    }

    public View getDescView() {
        return descView;
    }

    public View getCallToActionView() {
        return ctaView;
    }

    public static class Builder {
        private ViewGroup nativeAdLayout;
        private View mediaView, titleView, descView, actionView, adOptionsView;
        private String title, desc, ctaText, mediaUrl;
        private int renderType, mediaLayoutType, fixType;
        /**
         * WRAP_CONTENT is the size used when setMediaH or setMediaW is never called.
         */
        private int mediaH = ViewGroup.LayoutParams.WRAP_CONTENT, mediaW = ViewGroup.LayoutParams.WRAP_CONTENT;
        private float ratio;

        public Builder setRenderType(int renderType) { this.renderType = renderType; return this; }
        public Builder setNativeAdLayout(ViewGroup layout) { this.nativeAdLayout = layout; return this; }
        public Builder setMediaView(View mediaView) { this.mediaView = mediaView; return this; }
        public Builder setTitle(String title) { this.title = title; return this; }
        public Builder setTitleView(View titleView) { this.titleView = titleView; return this; }
        public Builder setDesc(String desc) { this.desc = desc; return this; }
        public Builder setDescView(View descView) { this.descView = descView; return this; }
        public Builder setCtaText(String ctaText) { this.ctaText = ctaText; return this; }
        public Builder setActionView(View actionView) { this.actionView = actionView; return this; }
        public Builder setMediaLayoutType(int type) { this.mediaLayoutType = type; return this; }
        public Builder setMediaH(int h) { this.mediaH = h; return this; }
        public Builder setMediaW(int w) { this.mediaW = w; return this; }
        public Builder setMediaUrl(String url) { this.mediaUrl = url; return this; }
        public Builder setAdOptionsView(View view) { this.adOptionsView = view; return this; }
        public Builder setFixType(int fixType) { this.fixType = fixType; return this; }
        public Builder setRatio(float ratio) { this.ratio = ratio; return this; }

        public View getMediaView() {
            return mediaView;
        }

        public NativeBannerView build(Context context) {
            NativeBannerView view = new NativeBannerView(context);
            view.builder = this;
            return view;
        }
    }
}
