/* Stand-in for the Maticoo ads SDK, com.maticoo.sdk: only the members the project calls. */
package com.maticoo.sdk.ad.nativead.view;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

/** Shows a native ad's media: a plain coloured box while it has some. */
public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }

    public void setMediaContent(String content) {
        setBackgroundColor(content != null ? Color.rgb(0x00, 0x96, 0x88) : Color.TRANSPARENT);
    }
}
