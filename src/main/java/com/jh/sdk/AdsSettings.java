package com.jh.sdk;

import com.ads.adapters.AdapterRegistry;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import config.AdConfig2;
import config.AdPlatConfig;
import config.AdzConfig;
import config.AdzConfigBundle;
import config.InterstitialAdConfig;
import config.PlatConfig2;
import json.JsonHelper;

/**
 * The ad settings (assets/ads_settings.json; the maker's ad-config server can't be had): the
 * interstitial interval in seconds and the slots. A slot is an AdzConfig in JSON, read into the
 * slot class of its adzType; its "controller" names the strategy of an interstitial or video
 * slot ("explore", "mix" or "repeat"; the waterfall when absent).
 */
public class AdsSettings {
    public static final String FILE = "ads_settings.json";

    public int interstitialInterval;
    public final List<Slot> slots = new ArrayList<>();

    public static class Slot {
        public AdzConfig config;
        public String controller;
    }

    public static AdsSettings parse(String json) {
        AdsSettings settings = new AdsSettings();
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        if (root.has("interstitialInterval")) {
            settings.interstitialInterval = root.get("interstitialInterval").getAsInt();
        }
        JsonArray slots = root.has("slots") ? root.getAsJsonArray("slots") : new JsonArray();
        for (JsonElement element : slots) {
            JsonObject object = element.getAsJsonObject();
            int adzType = object.has("adzType") ? object.get("adzType").getAsInt() : 0;
            Slot slot = new Slot();
            slot.config = JsonHelper.gson.fromJson(object, slotClass(adzType));
            slot.controller = object.has("controller") ? object.get("controller").getAsString() : null;
            settings.slots.add(slot);
        }
        return settings;
    }

    private static Class<? extends AdzConfig> slotClass(int adzType) {
        switch (adzType) {
            case AdapterRegistry.BANNER:
                return AdConfig2.class;
            case AdapterRegistry.INTERSTITIAL:
                return InterstitialAdConfig.class;
            case AdapterRegistry.NATIVE:
                return PlatConfig2.class;
            case AdapterRegistry.SPLASH:
                return AdzConfigBundle.class;
            default:
                return AdPlatConfig.class;
        }
    }
}
