/*
 * Singleton front end for watch communication: connecting, sending messages and files, cancelling
 * transfers, polling file progress and receiving messages. The provider is resolved once into an
 * instance field when the singleton is built. If none was found, each callback-based method
 * answers at once by invoking its callback with 0 when a callback was given, and progress reads as
 * 0. Callers that pass a callback therefore still get a reply instead of waiting.
 */
package app.route;

import com.common.route.watch.WatchProvider;
import com.common.route.watch.callback.CancelFileTransferCallback;
import com.common.route.watch.callback.InitWatchConnectCallback;
import com.common.route.watch.callback.ReceiveDataFromWatchCallBack;
import com.common.route.watch.callback.SendDataToWatchCallback;

import router.ProviderRouter;

public class WatchHelper {

    private WatchProvider provider ;
    private volatile static WatchHelper instance;

    private WatchHelper(){
        provider = ProviderRouter.getInstance().getProvider(WatchProvider.class);
    }
    public static WatchHelper getInstance() {
        if (instance == null) {
            synchronized (WatchHelper.class) {
                if (instance == null) {
                    instance = new WatchHelper();
                }
            }
        }
        return instance;
    }

    public void cancelFileToWatch(String filePath, CancelFileTransferCallback callback) {
        // When a provider is present, a null callback is forwarded as it is.
        if (provider == null) {
            if (callback != null) callback.onCancelResult(0);
        } else {
            provider.cancelFileToWatch(filePath,callback);
        }
    }
    /**
     * Returns 0L without a provider; otherwise it returns the provider's progress value for
     * filePath.
     */
    public long querySendFileProgress(String filePath) {
        if (provider == null) {
            return 0L;
        }
        return provider.querySendFileToWatchProgress(filePath);
    }

    public void initWatchConnect(InitWatchConnectCallback cb) {
        if (provider == null) {
            // Reports 0 through onConnected right away, so the caller's connect flow ends even
            // without a provider.
            if (cb != null) cb.onConnected(0);
        } else {
            provider.initWatchConnect(cb);
        }
    }
    public void sendMessageToWatch(String msg, SendDataToWatchCallback callBack) {
        if (provider == null) {
            if (callBack != null) callBack.onSendResult(0);
        } else {
            provider.sendMessageToWatch(msg,callBack);
        }
    }public void sendFileToWatch(String filePath, SendDataToWatchCallback callBack) {
        if (provider == null) {
            if (callBack != null) callBack.onSendResult(0);
        } else {
            provider.sendFileToWatch(filePath,callBack);
        }
    }
    public void receiveMessageFromWatch(ReceiveDataFromWatchCallBack cb) {
        if (provider == null) {
            // Without a provider the receive callback gets onConnect(0) and no data.
            if (cb != null) cb.onConnect(0);
        } else {
            provider.receiveMessageFromWatch(cb);
        }
    }

}
