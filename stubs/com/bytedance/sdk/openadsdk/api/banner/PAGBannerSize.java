/* Stand-in for the Pangle ads SDK, com.bytedance.sdk.openadsdk.api: only the members the project calls. */
package com.bytedance.sdk.openadsdk.api.banner;

public class PAGBannerSize {
    final int width, height;

    public PAGBannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
