package com.jh.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a native ad's layout (built by the network's adapter) in the slot's container, where the
 * game asked for it.
 */
public class NativeAdContainer {
    public NativeAdBuilder builder;

    /** Where the game wants the native ad; the container itself is the slot's root view. */
    public static class AdShowView {
    }

    public interface RenderListener {
        void onRenderSuccess(NativeAdBuilder builder);

        void onRenderFailure();

        void close();
    }

    public void render(Activity activity, AdShowView showView, RenderListener listener, ViewGroup rootView) {
        View layout = builder == null ? null : builder.getNativeAdLayout();
        if (activity == null || activity.isFinishing() || layout == null || rootView == null) {
            listener.onRenderFailure();
            return;
        }
        if (layout.getParent() instanceof ViewGroup) {
            ((ViewGroup) layout.getParent()).removeView(layout);
        }
        rootView.removeAllViews();
        rootView.addView(layout);
        listener.onRenderSuccess(builder);
    }

    public void destory() {
        View layout = builder == null ? null : builder.getNativeAdLayout();
        if (layout != null && layout.getParent() instanceof ViewGroup) {
            ((ViewGroup) layout.getParent()).removeView(layout);
        }
    }

    public static class NativeAdBuilder {
        private ViewGroup nativeAdLayout;
        private final List<View> clickViews = new ArrayList<>();
        private boolean delayAddCloseButton;

        public NativeAdBuilder setNativeAdLayout(ViewGroup layout) { nativeAdLayout = layout; return this; }
        public NativeAdBuilder setTitleView(TextView view) { clickViews.add(view); return this; }
        public NativeAdBuilder setImageView(View view) { clickViews.add(view); return this; }
        public NativeAdBuilder setDescView(TextView view) { clickViews.add(view); return this; }
        public NativeAdBuilder setActionView(TextView view) { clickViews.add(view); return this; }
        public NativeAdBuilder setIconView(ImageView view) { clickViews.add(view); return this; }
        public NativeAdBuilder setDelayAddCloseButton(boolean delay) { delayAddCloseButton = delay; return this; }

        public NativeAdContainer build() {
            NativeAdContainer container = new NativeAdContainer();
            container.builder = this;
            return container;
        }

        public View getNativeAdLayout() {
            return nativeAdLayout;
        }

        public Iterable<View> getClickView() {
            return clickViews;
        }
    }
}
