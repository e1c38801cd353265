/* Stand-in for the Mintegral (Mbridge) ads SDK, com.mbridge.msdk: only the members the project calls. */
package com.mbridge.msdk.out;

import android.content.Context;

import java.util.Map;

/** A native handler that loads the ad a client-side bid won, by its token. */
public class MBBidNativeHandler extends MBNativeHandler {

    public MBBidNativeHandler(Map<String, Object> properties, Context context) {
        super(properties, context);
    }

    public void bidLoad(String token) {
        load(token);
    }

    public void bidRelease() {
        listener = null;
    }
}
