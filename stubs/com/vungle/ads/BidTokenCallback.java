/* Stand-in for the Vungle (Liftoff) ads SDK, com.vungle.ads: only the members the project calls. */
package com.vungle.ads;

public interface BidTokenCallback {
    void onBidTokenCollected(String token);

    void onBidTokenError(String error);
}
