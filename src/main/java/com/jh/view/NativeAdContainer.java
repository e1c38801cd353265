/*
 * build() binds a container to its builder. render detaches the builder's asset views from any old
 * parent and puts them into one horizontal row. That row replaces the layout's children, the
 * layout moves into rootView, and success is reported. A close button is posted onto the layout;
 * clicking it detaches the layout through destory and calls listener.close. Each asset setter also
 * records its view as a click view for the adapter.
 */
package com.jh.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaria.game.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a native ad in the slot's container, where the game asked for it: the adapter's asset
 * views (image or icon, title, text, call to action) laid out in its layout, with a close button,
 * at once or after CLOSE_DELAY_MS. Closing takes the ad away and tells the adapter.
 */
public class NativeAdContainer {
    static final long CLOSE_DELAY_MS = 3000;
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
        ViewGroup layout = builder == null ? null : builder.nativeAdLayout;
        // Failure is reported without touching any view when the activity is missing or finishing,
        // or when there is no builder, layout or root view.
        if (activity == null || activity.isFinishing() || layout == null || rootView == null) {
            listener.onRenderFailure();
            return;
        }
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // The image wins over the icon; the icon appears only when no image view was set.
        add(row, builder.imageView != null ? builder.imageView : builder.iconView);
        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        add(texts, builder.titleView);
        add(texts, builder.descView);
        // Zero width with weight 1 lets the text column take whatever width the image and the
        // action view leave.
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        add(row, builder.actionView);
        // Clearing first means a second render replaces the old row and any earlier close button
        // instead of stacking them.
        layout.removeAllViews();
        layout.addView(row);
        Button close = new Button(activity);
        close.setText(R.string.native_ad_close);
        close.setOnClickListener(v -> {
            destory();
            listener.close();
        });
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_END);
        // Even with no delay the button is posted, so it appears only after render has returned
        // and the layout is attached.
        layout.postDelayed(() -> layout.addView(close, lp), builder.delayAddCloseButton ? CLOSE_DELAY_MS : 0);
        // A view can have one parent only; adding the layout to rootView while it still sits
        // elsewhere would throw IllegalStateException.
        detach(layout);
        rootView.removeAllViews();
        rootView.addView(layout);
        listener.onRenderSuccess(builder);
    }

    private static void add(ViewGroup parent, View child) {
        if (child != null) {
            parent.addView(detach(child));
        }
    }

    /**
     * Returns the same view so a call can be wrapped directly in addView.
     */
    private static View detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    public void destory() {
        // Detaches the layout from the root view, taking the whole ad off screen; it does nothing
        // when no builder or layout is set.
        View layout = builder == null ? null : builder.getNativeAdLayout();
        if (layout != null) {
            detach(layout);
        }
    }

    public static class NativeAdBuilder {
        private ViewGroup nativeAdLayout;
        private View titleView, imageView, descView, actionView, iconView;
        /**
         * Each setter call appends its view, so calling a setter twice lists the view twice, and
         * passing null adds a null entry.
         */
        private final List<View> clickViews = new ArrayList<>();
        private boolean delayAddCloseButton;

        public NativeAdBuilder setNativeAdLayout(ViewGroup layout) { nativeAdLayout = layout; return this; }
        public NativeAdBuilder setTitleView(TextView view) { titleView = view; clickViews.add(view); return this; }
        public NativeAdBuilder setImageView(View view) { imageView = view; clickViews.add(view); return this; }
        public NativeAdBuilder setDescView(TextView view) { descView = view; clickViews.add(view); return this; }
        public NativeAdBuilder setActionView(TextView view) { actionView = view; clickViews.add(view); return this; }
        public NativeAdBuilder setIconView(ImageView view) { iconView = view; clickViews.add(view); return this; }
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
