/* Stand-in for the Vungle (Liftoff) ads SDK, com.vungle.ads: only the members the project calls. */
package com.vungle.ads;

public class VungleAdSize {
    public static final VungleAdSize BANNER = new VungleAdSize(320, 50);
    final int width, height;

    VungleAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
