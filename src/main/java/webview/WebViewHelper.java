/*
 * createWebView builds and configures the WebView on the main thread, then either hands it to the
 * create listener or reports why it could not be built. loadHtml fills the WebView. destroyWebView
 * detaches and destroys it, also on the main thread. A touch flag links the user's taps to link
 * loads, so only a tapped link counts as a click and opens the browser; other loads stay inside
 * the WebView.
 */
package webview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import threading.ThreadPoolUtils;

/**
 * The WebView an HTML ad shows in, made on the main thread. The ad counts as shown when its
 * WebView is first attached to the window, and as clicked when a link in it is followed; the link
 * opens in the browser.
 */
public class WebViewHelper {

    public interface WebViewListener {
        void onViewShow();

        void onViewClick();
    }

    public interface WebViewCreateListener {
        void onWebViewCreated(WebView webView);

        void onWebViewCreateFailed(String errMsg);
    }

    public static void createWebView(final Context context, final WebViewListener listener,
                                     final WebViewCreateListener createListener) {
        // runOnUIThread runs at once when called on the main thread. The create callbacks can then
        // arrive before createWebView returns; from any other thread they arrive later.
        ThreadPoolUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                WebView webView;
                try {
                    webView = new WebView(context);
                } catch (RuntimeException e) {
                    // a device without a working WebView
                    createListener.onWebViewCreateFailed(String.valueOf(e.getMessage()));
                    return;
                }
                webView.getSettings().setJavaScriptEnabled(true);
                // A one-element array lets the anonymous listeners share and change the flag. Each
                // WebView gets its own.
                final boolean[] touched = {false};
                webView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            // Only the finger lift marks a tap. Returning false lets the WebView
                            // handle the touch as usual.
                            touched[0] = true;
                        }
                        return false;
                    }
                });
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Returning false lets the WebView load the URL itself, and no click is
                        // counted.
                        if (!touched[0]) {
                            // not from the user, such as an iframe or a script redirect
                            return false;
                        }
                        // Clearing the flag makes one tap count as one click. A further load
                        // without a new tap stays inside the WebView.
                        touched[0] = false;
                        listener.onViewClick();
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        } catch (ActivityNotFoundException e) {
                            // no browser
                        }
                        // Returning true stops the WebView from loading the link itself, so the ad
                        // page stays in place.
                        return true;
                    }
                });
                webView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    // This flag belongs to one WebView, so onViewShow fires once however often
                    // that WebView is attached again.
                    private boolean shown;

                    @Override
                    public void onViewAttachedToWindow(View v) {
                        if (!shown) {
                            shown = true;
                            listener.onViewShow();
                        }
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                    }
                });
                // The listener is called only after every handler is set, so the WebView it
                // receives is ready for loadHtml.
                createListener.onWebViewCreated(webView);
            }
        });
    }

    public static void destroyWebView(final WebView webView) {
        if (webView == null) {
            return;
        }
        ThreadPoolUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // The WebView is detached before destroy so it leaves the layout. A null or
                // non-ViewGroup parent is skipped.
                if (webView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                }
                webView.destroy();
            }
        });
    }

    public static void loadHtml(WebView webView, String html) {
        // This must run on the main thread like the other WebView calls here. Unlike createWebView
        // and destroyWebView, this method does not post there itself.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }
}
