package com.ads.adapters;

import android.content.Context;
import android.widget.RelativeLayout;

import com.jh.view.NativeAdContainer;

import config.PlatConfig;
import config.PlatConfig2;
import listener.AdStatsSink;

/**
 * Native adapter: loads the ad's assets and renders them into rootView through NativeAdContainer
 * when shown.
 */
public abstract class NativeAdapterBase extends AdAdapter {
    public NativeAdapterBase(RelativeLayout rootView, Context ctx, PlatConfig2 adzConfig, PlatConfig platConfig, AdStatsSink listener) {
        super(rootView, ctx, adzConfig, platConfig, listener);
    }

    @Override
    public void startShowAd() {
    }

    @Override
    public void startShowAd(NativeAdContainer.AdShowView showView) {
        startShowAd();
    }
}
