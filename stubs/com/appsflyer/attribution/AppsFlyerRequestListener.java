// Stand-in for the AppsFlyer SDK's request listener (attribution SDK, not available here).
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int code, String message);
}
