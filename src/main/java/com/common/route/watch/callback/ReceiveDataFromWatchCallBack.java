/*
 * Receives the connection state, text messages and file paths that come from the watch.
 */
package com.common.route.watch.callback;

public interface ReceiveDataFromWatchCallBack {
    void onConnect(int state);

    void onReceiveMessage(String message);

    void onReceiveFile(String filePath);
}
