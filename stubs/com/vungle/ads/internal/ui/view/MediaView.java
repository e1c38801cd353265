/* Stand-in for the Vungle (Liftoff) ads SDK, com.vungle.ads: only the members the project calls. */
package com.vungle.ads.internal.ui.view;

import android.content.Context;
import android.view.View;

public class MediaView extends View {
    public MediaView(Context context) {
        super(context);
    }
}
