/* Stand-in for the maker's own "API" ad SDK, com.self.api: only the members the project calls. */
package com.self.api.utils;

import android.view.View;

public interface AdViewListener {
    void onRecieveSuccess(View view, String creativeId, boolean canOnlineInstall);

    void onRecieveFailed(View view, String msg);

    void onDisplayed(View view);

    void onClicked(View view);

    void onClosedAd(View view);

    void onSpreadPrepareClosed();

    void onCompleted(View view);
}
