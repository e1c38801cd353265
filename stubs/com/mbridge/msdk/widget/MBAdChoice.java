/* Stand-in for the Mintegral (Mbridge) ads SDK, com.mbridge.msdk: only the members the project calls. */
package com.mbridge.msdk.widget;

import android.content.Context;
import android.widget.TextView;

import com.mbridge.msdk.out.Campaign;

/** The AdChoices mark of a native ad: a small label. */
public class MBAdChoice extends TextView {

    public MBAdChoice(Context context) {
        super(context);
        setText("AdChoices");
        setTextSize(10);
    }

    public void setCampaign(Campaign campaign) {
    }
}
