package com.synovan.adapters;

import android.content.Context;

import com.maticoo.sdk.ad.nativead.NativeAdOptions;
import com.maticoo.sdk.ad.utils.error.Error;
import com.maticoo.sdk.core.MaticooAds;

import java.util.Arrays;
import java.util.List;

/**
 * Starts the Maticoo SDK with the app key (the first part of the ids). Also names the native
 * assets a native banner draws.
 */
public class MaticooInitManager extends BaseInitManager {
    private static MaticooInitManager instance;

    private MaticooInitManager() {
        TAG = "MaticooInitManager ";
    }

    public static synchronized MaticooInitManager getInstance() {
        if (instance == null) {
            instance = new MaticooInitManager();
        }
        return instance;
    }

    @Override
    public void initPlatforSDK(Context context) {
        MaticooAds.init(context.getApplicationContext(), FIRSTID, new MaticooAds.InitCallback() {
            @Override
            public void onSuccess() {
                OnInitSuccess("");
            }

            @Override
            public void onError(Error error) {
                OnInitFaile(error.getMessage());
            }
        });
    }

    /** Title, text, call to action and media: what NativeBannerView lays out. */
    public List<Integer> getElementList() {
        return Arrays.asList(NativeAdOptions.ELEMENT_TITLE, NativeAdOptions.ELEMENT_BODY,
                NativeAdOptions.ELEMENT_CALL_TO_ACTION, NativeAdOptions.ELEMENT_MEDIA);
    }
}
