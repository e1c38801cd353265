/* Stand-in for the Moloco ads SDK, com.moloco.sdk.publisher: only the members the project calls. */
package com.moloco.sdk.publisher;

import android.text.TextUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class Moloco {
    static volatile boolean initialized;
    static volatile android.content.Context context;

    /** Starts the SDK with the app key; an empty one fails. Answers on the main thread. */
    public static void initialize(MolocoInitParams params, MolocoInitializationListener listener) {
        MolocoAdServer.main.post(() -> {
            if (TextUtils.isEmpty(params.appKey)) {
                listener.onMolocoInitializationStatus(new MolocoInitStatus(MolocoInitStatus.Initialization.FAILURE, "app key missing"));
            } else {
                context = params.context;
                initialized = true;
                listener.onMolocoInitializationStatus(new MolocoInitStatus(MolocoInitStatus.Initialization.SUCCESS, "ok"));
            }
        });
    }

    /**
     * A bid token for the mediation, issued by the ad server; it comes on a background thread
     * after MolocoAdServer's token delay.
     */
    public static void getBidToken(MediationInfo mediationInfo, android.content.Context context, MolocoBidTokenListener listener) {
        new Thread(() -> {
            try {
                Thread.sleep(MolocoAdServer.tokenDelayMs);
            } catch (InterruptedException e) {
                return;
            }
            if (initialized) {
                listener.onBidTokenResult(MolocoAdServer.issueToken(mediationInfo), null);
            } else {
                listener.onBidTokenResult("", MolocoAdError.ErrorType.SDK_INIT_ERROR);
            }
        }, "moloco-token").start();
    }

    public static void createNativeAd(MediationInfo mediationInfo, String adUnitId, String watermark,
                                      Function2<NativeAd, MolocoAdError.AdCreateError, Unit> callback) {
        if (initialized) {
            callback.invoke(new NativeAd(adUnitId), null);
        } else {
            callback.invoke(null, MolocoAdError.AdCreateError.SDK_INIT_WAS_NOT_COMPLETED);
        }
    }

    public static void createRewardedInterstitial(MediationInfo mediationInfo, String adUnitId, String watermark,
                                                  Function2<RewardedInterstitialAd, MolocoAdError.AdCreateError, Unit> callback) {
        if (initialized) {
            callback.invoke(new RewardedInterstitialAd(adUnitId), null);
        } else {
            callback.invoke(null, MolocoAdError.AdCreateError.SDK_INIT_WAS_NOT_COMPLETED);
        }
    }
}
