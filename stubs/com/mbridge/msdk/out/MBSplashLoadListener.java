/* Stand-in for the Mintegral (Mbridge) ads SDK, com.mbridge.msdk: only the members the project calls. */
package com.mbridge.msdk.out;

public interface MBSplashLoadListener {
    void onLoadSuccessed(MBridgeIds ids, int reqType);

    void onLoadFailed(MBridgeIds ids, String msg, int reqType);

    void isSupportZoomOut(MBridgeIds ids, boolean support);
}
