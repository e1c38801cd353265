/* Stand-in for the Tradplus ads SDK, com.tradplus.ads: only the members the project calls. */
package com.tradplus.ads.open.nativead;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** The app's layout of a native ad, and which of its views take clicks. */
public abstract class TPNativeAdRender {
    private final List<View> clickViews = new ArrayList<>();

    public abstract ViewGroup createAdLayoutView();

    public List<View> getClickViews() {
        return clickViews;
    }

    public void setTitleView(View view, boolean clickable) {
        addClickView(view, clickable);
    }

    public void setSubTitleView(View view, boolean clickable) {
        addClickView(view, clickable);
    }

    public void setCallToActionView(View view, boolean clickable) {
        addClickView(view, clickable);
    }

    private void addClickView(View view, boolean clickable) {
        if (clickable && view != null) {
            clickViews.add(view);
        }
    }
}
