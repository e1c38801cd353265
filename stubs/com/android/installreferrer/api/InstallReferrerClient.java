// Stand-in for Google Play's Install Referrer library (com.android.installreferrer:installreferrer):
// the client that asks the Play Store for the referrer the app was installed with. The store can't
// be had here: what it recorded at install is set with recordInstall(); with no record the
// service answers FEATURE_NOT_SUPPORTED, as on a device without the store.
package com.android.installreferrer.api;

import android.content.Context;
import android.os.RemoteException;

public class InstallReferrerClient {

    public static final class InstallReferrerResponse {
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;
    }

    public static final class Builder {
        private final Context context;

        Builder(Context context) {
            this.context = context;
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient(context);
        }
    }

    private static String storeReferrer;
    private static long clickSeconds;
    private static long installSeconds;

    /** What the store records when it installs the app from a link carrying this referrer. */
    public static void recordInstall(String referrer) {
        storeReferrer = referrer;
        installSeconds = System.currentTimeMillis() / 1000;
        clickSeconds = installSeconds;
    }

    private final Context context;
    private boolean connected;

    private InstallReferrerClient(Context context) {
        this.context = context;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(InstallReferrerStateListener listener) {
        connected = storeReferrer != null && context != null;
        listener.onInstallReferrerSetupFinished(connected ? InstallReferrerResponse.OK
                : InstallReferrerResponse.FEATURE_NOT_SUPPORTED);
    }

    public boolean isReady() {
        return connected;
    }

    public ReferrerDetails getInstallReferrer() throws RemoteException {
        if (!connected) {
            throw new IllegalStateException("Service not connected");
        }
        return new ReferrerDetails(storeReferrer, clickSeconds, installSeconds);
    }

    public void endConnection() {
        connected = false;
    }
}
