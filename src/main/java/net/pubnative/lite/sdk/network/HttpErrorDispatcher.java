/*
 * Static entry point for reporting an HTTP error, taking a listener, URL and status code.
 */
package net.pubnative.lite.sdk.network;

/**
 * Declared final, so it cannot be subclassed.
 */
public final class HttpErrorDispatcher {

    // Does nothing.
    public static void notifyError(PNHttpClient.Listener listener, String url, int code) {
    }
}
