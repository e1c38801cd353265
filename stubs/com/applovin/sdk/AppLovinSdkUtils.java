// Stand-in for AppLovin's SDK utilities: dp to pixels, and the size type of adaptive banners.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkUtils {
    public static class Size {
        private final int height;

        public Size(int width, int height) {
            this.height = height;
        }

        public int getHeight() {
            return height;
        }
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
