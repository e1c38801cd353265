package com.ads.adapters;

import android.content.Context;
import android.view.ViewGroup;

import config.AdzConfigBundle;
import config.PlatConfig;
import listener.AdListenerBundle;

/**
 * Splash / app-open adapter; the SDK shows it full screen or over the activity's content.
 */
public abstract class BaseSplashAdapter extends AdAdapter {

    public BaseSplashAdapter(ViewGroup container, Context ctx, AdzConfigBundle adzConfig, PlatConfig platConfig, AdListenerBundle listener) {
        super(container, ctx, adzConfig, platConfig, listener);
    }
}
