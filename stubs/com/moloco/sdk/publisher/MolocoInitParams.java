/* Stand-in for the Moloco ads SDK, com.moloco.sdk.publisher: only the members the project calls. */
package com.moloco.sdk.publisher;

import android.content.Context;

public class MolocoInitParams {
    final Context context;
    final String appKey;
    final MediationInfo mediationInfo;

    public MolocoInitParams(Context context, String appKey, MediationInfo mediationInfo) {
        this.context = context;
        this.appKey = appKey;
        this.mediationInfo = mediationInfo;
    }
}
