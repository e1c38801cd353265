package com.common.route.ads.meta;

/**
 * Route to Meta's app-events SDK.
 */
public interface MetaProvider {
    void meteInit();

    /**
     * A purchase worth valueToSum.
     */
    void logEvent(double valueToSum);
}
