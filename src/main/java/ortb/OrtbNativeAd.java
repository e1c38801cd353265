/*
 * loadAd parses an OpenRTB native response, keeps the fields for the getters and reports success
 * or failure through a post to the main thread. registerViewForInteraction then wires the views.
 * Each non-null click view tells the event listener and opens the link. The first attach of the ad
 * view reports one display. The event listener is read only when these events happen, so it can be
 * set any time before them.
 */
package ortb;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

/**
 * An OpenRTB native ad from a bid's adm, a native response ({"native":{"assets":[...],
 * "link":{"url":...}}}): its title, description (data type 2), call to action (data type 12) and
 * first image. The ad is displayed when its view is first attached to the window; a click on one
 * of its registered views opens its link in the browser.
 */
public class OrtbNativeAd {
    private final String json;
    private final Context context;
    private NativeAdEventListener eventListener;
    /**
     * loadAd fills these fields. Each stays null when its asset is absent, and the getters return
     * them as they are.
     */
    private String title, desc, ctaText, mediaUrl, link;
    /**
     * This is set on the first attach that has a listener present, so onDisplay fires at most once
     * per ad, even if the view is detached and attached again.
     */
    private boolean displayed;

    public OrtbNativeAd(String json, Context context) {
        this.json = json;
        this.context = context;
    }

    public void setEventListener(NativeAdEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Reads the assets; an ad without a title fails. The result is told on the main thread.
     */
    public void loadAd(final NativeAdLoadListener listener) {
        boolean read;
        try {
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            // The native object is accepted either wrapped under "native" or at the top level.
            JsonObject ad = root.has("native") ? root.getAsJsonObject("native") : root;
            // A missing "assets" array or a non-object element throws, and the catch turns that
            // into a failure.
            for (JsonElement element : ad.getAsJsonArray("assets")) {
                JsonObject asset = element.getAsJsonObject();
                if (asset.has("title")) {
                    title = asset.getAsJsonObject("title").get("text").getAsString();
                } else if (asset.has("img") && mediaUrl == null) {
                    mediaUrl = asset.getAsJsonObject("img").get("url").getAsString();
                } else if (asset.has("data")) {
                    JsonObject data = asset.getAsJsonObject("data");
                    // A data asset without "type" is read as type 0 and ignored.
                    int type = data.has("type") ? data.get("type").getAsInt() : 0;
                    if (type == 2) {
                        desc = data.get("value").getAsString();
                    } else if (type == 12) {
                        ctaText = data.get("value").getAsString();
                    }
                }
            }
            if (ad.has("link")) {
                link = ad.getAsJsonObject("link").get("url").getAsString();
            }
            // Success depends only on a non-empty title. A missing description, call to action,
            // image or link still loads.
            read = !TextUtils.isEmpty(title);
        } catch (RuntimeException e) {
            // Any parse or cast error, such as a non-JSON string or a title without "text", ends
            // as onAdFail rather than throwing to the caller.
            read = false;
        }
        final boolean loaded = read;
        // The result is posted even when loadAd already runs on the main thread, so it always
        // arrives on a later pass of the main loop, after loadAd returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (loaded) {
                    listener.onAdLoad();
                } else {
                    listener.onAdFail();
                }
            }
        });
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getCtaText() {
        return ctaText;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void registerViewForInteraction(List<View> clickViews, View adView) {
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is reported before the browser opens, even when there is no link or no
                // browser.
                if (eventListener != null) {
                    eventListener.onClick();
                }
                if (!TextUtils.isEmpty(link)) {
                    try {
                        // FLAG_ACTIVITY_NEW_TASK lets the stored context start the browser even
                        // when it is not an Activity.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } catch (ActivityNotFoundException e) {
                        // no browser
                    }
                }
            }
        };
        for (View view : clickViews) {
            if (view != null) {
                view.setOnClickListener(click);
            }
        }
        adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Without an event listener the attach is not recorded. A listener set later still
                // gets a display on the next attach.
                if (!displayed && eventListener != null) {
                    displayed = true;
                    eventListener.onDisplay();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }
}
