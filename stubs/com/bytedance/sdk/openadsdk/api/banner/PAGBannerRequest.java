/* Stand-in for the Pangle ads SDK, com.bytedance.sdk.openadsdk.api: only the members the project calls. */
package com.bytedance.sdk.openadsdk.api.banner;

import android.content.Context;

public class PAGBannerRequest {
    final Context context;
    final PAGBannerSize size;

    public PAGBannerRequest(Context context, PAGBannerSize size) {
        this.context = context;
        this.size = size;
    }
}
