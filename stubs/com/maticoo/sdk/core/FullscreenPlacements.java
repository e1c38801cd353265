/* Stand-in for the Maticoo ads SDK, com.maticoo.sdk: only the members the project calls. */
package com.maticoo.sdk.core;

import com.maticoo.sdk.ad.utils.error.Error;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What InterstitialAd and RewardedVideoAd share: one ad per placement (a null placement has none),
 * told to the placement's listener L through the format's events. show plays the loaded ad for
 * MaticooAdServer.AD_DURATION_MS, then the user closes it.
 */
public final class FullscreenPlacements<L> {
    public interface Event<L> {
        void tell(L listener, String placementId);
    }

    public interface ErrorEvent<L> {
        void tell(L listener, String placementId, Error error);
    }

    private final Map<String, L> listeners = new ConcurrentHashMap<>();
    private final Set<String> ready = ConcurrentHashMap.newKeySet();
    private final Event<L> loaded, displayed, closed;
    private final ErrorEvent<L> loadFailed, displayFailed;

    /**
     * displayed comes as the ad starts, closed as the user closes it.
     */
    public FullscreenPlacements(Event<L> loaded, ErrorEvent<L> loadFailed, ErrorEvent<L> displayFailed,
                                Event<L> displayed, Event<L> closed) {
        this.loaded = loaded;
        this.loadFailed = loadFailed;
        this.displayFailed = displayFailed;
        this.displayed = displayed;
        this.closed = closed;
    }

    public void setListener(String placementId, L listener) {
        if (placementId != null) {
            if (listener == null) {
                listeners.remove(placementId);
            } else {
                listeners.put(placementId, listener);
            }
        }
    }

    public void load(String placementId, String bidId) {
        MaticooAdServer.load(placementId, bidId, new MaticooAdServer.LoadCallback() {
            @Override
            public void onLoaded() {
                ready.add(placementId);
                L listener = listeners.get(placementId);
                if (listener != null) {
                    loaded.tell(listener, placementId);
                }
            }

            @Override
            public void onFailed(Error error) {
                L listener = placementId == null ? null : listeners.get(placementId);
                if (listener != null) {
                    loadFailed.tell(listener, placementId, error);
                }
            }
        });
    }

    public boolean isReady(String placementId) {
        return placementId != null && ready.contains(placementId);
    }

    public void show(String placementId) {
        L listener = placementId == null ? null : listeners.get(placementId);
        if (!isReady(placementId)) {
            if (listener != null) {
                displayFailed.tell(listener, placementId, new Error(301, "ad not ready"));
            }
            return;
        }
        ready.remove(placementId);
        MaticooAdServer.main.post(() -> {
            if (listener != null) {
                displayed.tell(listener, placementId);
            }
        });
        // The close comes on its own after the fixed AD_DURATION_MS, with no user action, whereas
        // in the SDK the closed event waits until the user closes the ad.
        MaticooAdServer.main.postDelayed(() -> {
            if (listener != null) {
                closed.tell(listener, placementId);
            }
        }, MaticooAdServer.AD_DURATION_MS);
    }

    public void destroy(String placementId) {
        if (placementId != null) {
            ready.remove(placementId);
            listeners.remove(placementId);
        }
    }
}
