// Stand-in for SafeDK's brand-safety touch hook (the ad views of its instrumented SDKs report each
// touch to it); there is no SafeDK here, so the touch goes no further.
package com.safedk.android.analytics.brandsafety;

import android.view.MotionEvent;
import android.view.View;

public class DetectTouchUtils {
    public static void viewOnTouch(String sdkPackage, View view, MotionEvent event) {
    }
}
