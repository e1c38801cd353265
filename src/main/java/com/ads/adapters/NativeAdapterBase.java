package com.ads.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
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
    public ViewGroup rootView;

    public NativeAdapterBase(RelativeLayout rootView, Context ctx, PlatConfig2 adzConfig, PlatConfig platConfig, AdStatsSink listener) {
        this.rootView = rootView;
        this.ctx = ctx;
        this.adzConfig = adzConfig;
        this.adPlatConfig = platConfig;
        this.coreListener = listener;
    }

    @Override
    public boolean isLoaded() {
        return getStateSuccess();
    }

    @Override
    public void startShowAd() {
    }

    @Override
    public void startShowAd(NativeAdContainer.AdShowView showView) {
        startShowAd();
    }

    @Override
    public void switchRootView(View view) {
        if (view instanceof ViewGroup) {
            rootView = (ViewGroup) view;
        }
    }
}
