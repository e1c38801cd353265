/*
 * Declares a link to a watch. The connection is reported through InitWatchConnectCallback, and
 * messages or files are sent with a SendDataToWatchCallback. A file's progress is read and its
 * transfer cancelled by its path, and one callback receives incoming messages, files and
 * connection state.
 */
package com.common.route.watch;

import com.common.route.watch.callback.CancelFileTransferCallback;
import com.common.route.watch.callback.InitWatchConnectCallback;
import com.common.route.watch.callback.ReceiveDataFromWatchCallBack;
import com.common.route.watch.callback.SendDataToWatchCallback;

public interface WatchProvider {
    void initWatchConnect(InitWatchConnectCallback callback);

    void sendMessageToWatch(String msg, SendDataToWatchCallback callback);

    void sendFileToWatch(String filePath, SendDataToWatchCallback callback);

    long querySendFileToWatchProgress(String filePath);

    void cancelFileToWatch(String filePath, CancelFileTransferCallback callback);

    void receiveMessageFromWatch(ReceiveDataFromWatchCallBack callback);
}
