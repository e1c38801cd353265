/*
 * Keeps the id of the connected watch in watchNodeId; queryWatch refreshes it from the node client
 * and then runs an action with it. Message and file sends reuse the cached id when set and query
 * otherwise, answering 0 when there is no watch or no data. Outgoing file transfers are kept by
 * path so progress and cancel can find them. Incoming messages on PATH_MESSAGE and incoming files
 * go to the callback given to receiveMessageFromWatch.
 */
package app.route.impl;

import android.content.Context;

import com.common.common.UserAppHelper;
import com.common.route.watch.WatchProvider;
import com.common.route.watch.callback.CancelFileTransferCallback;
import com.common.route.watch.callback.InitWatchConnectCallback;
import com.common.route.watch.callback.ReceiveDataFromWatchCallBack;
import com.common.route.watch.callback.SendDataToWatchCallback;
import com.google.android.gms.wearable.Wearable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Talks to the paired Wear OS watch over the Wearable data layer. Result codes: 1 done, 0 not.
 * File progress is in percent; files from the watch are saved under files/watch.
 */
public class WatchProviderImpl implements WatchProvider {
    /**
     * Outgoing messages use this path, and incoming messages on any other path are ignored.
     */
    static final String PATH_MESSAGE = "/game/message";

    /**
     * Keyed by the path as passed in; a second send of the same path replaces the earlier entry.
     */
    private final Map<String, Wearable.FileTransfer> transfers = new ConcurrentHashMap<>();
    /**
     * Last id seen by queryWatch, null when no watch was connected; once set, sends reuse it
     * without a new query.
     */
    private String watchNodeId;

    private Context context() {
        return UserAppHelper.getApplication();
    }

    private interface NodeAction {
        void run(String node);
    }

    /** Queries the connected watch and hands its id, or null when there is none, to the action. */
    private void queryWatch(NodeAction action) {
        Wearable.getNodeClient(context()).getConnectedNodes(nodes -> {
            // With several connected nodes, the first one is taken.
            String node = nodes.isEmpty() ? null : nodes.get(0).getId();
            watchNodeId = node;
            action.run(node);
        });
    }

    @Override
    public void initWatchConnect(InitWatchConnectCallback callback) {
        queryWatch(node -> {
            if (callback != null) callback.onConnected(node != null ? 1 : 0);
        });
    }

    @Override
    public void sendMessageToWatch(String msg, SendDataToWatchCallback callback) {
        NodeAction send = node -> {
            if (node == null || msg == null) {
                if (callback != null) callback.onSendResult(0);
                return;
            }
            Wearable.getMessageClient(context()).sendMessage(node, PATH_MESSAGE, msg.getBytes(StandardCharsets.UTF_8),
                    ok -> {
                        if (callback != null) callback.onSendResult(ok ? 1 : 0);
                    });
        };
        // The cached id skips the node query; with none cached, the query runs first and the send
        // follows in its callback.
        if (watchNodeId != null) send.run(watchNodeId); else queryWatch(send);
    }

    @Override
    public void sendFileToWatch(String filePath, SendDataToWatchCallback callback) {
        NodeAction send = node -> {
            if (node == null || filePath == null) {
                if (callback != null) callback.onSendResult(0);
                return;
            }
            Wearable.FileTransfer transfer = Wearable.getChannelClient(context()).sendFile(node, new File(filePath),
                    status -> {
                        if (callback != null) callback.onSendResult(status == Wearable.ChannelClient.TRANSFER_DONE ? 1 : 0);
                    });
            // Stored so querySendFileToWatchProgress and cancelFileToWatch can find the transfer
            // by the same path.
            transfers.put(filePath, transfer);
        };
        if (watchNodeId != null) send.run(watchNodeId); else queryWatch(send);
    }

    @Override
    public long querySendFileToWatchProgress(String filePath) {
        Wearable.FileTransfer transfer = filePath == null ? null : transfers.get(filePath);
        if (transfer == null || transfer.getTotal() == 0) return 0L;
        // Example: 512 of 2048 bytes sent gives 25; integer division rounds down, and an unknown
        // path or a total of 0 gives 0.
        return transfer.getBytesSent() * 100 / transfer.getTotal();
    }

    @Override
    public void cancelFileToWatch(String filePath, CancelFileTransferCallback callback) {
        // Removing the entry means later progress queries for this path give 0.
        Wearable.FileTransfer transfer = filePath == null ? null : transfers.remove(filePath);
        // 0 when no transfer was found or the cancel did not succeed.
        boolean cancelled = transfer != null && transfer.cancel();
        if (callback != null) callback.onCancelResult(cancelled ? 1 : 0);
    }

    @Override
    public void receiveMessageFromWatch(ReceiveDataFromWatchCallBack callback) {
        if (callback == null) return;
        Wearable.getMessageClient(context()).addListener(event -> {
            if (PATH_MESSAGE.equals(event.getPath())) {
                callback.onReceiveMessage(new String(event.getData(), StandardCharsets.UTF_8));
            }
        });
        Wearable.getChannelClient(context()).addFileListener((nodeId, name, data) -> {
            String saved = save(name, data);
            if (saved != null) callback.onReceiveFile(saved);
        });
        // Also reports whether a watch is connected, as 1 or 0.
        queryWatch(node -> callback.onConnect(node != null ? 1 : 0));
    }

    private String save(String name, InputStream data) {
        // Only the last name component is kept, so a name with folders lands directly under
        // files/watch, and the same name overwrites the earlier file.
        File file = new File(new File(context().getFilesDir(), "watch"), new File(name).getName());
        file.getParentFile().mkdirs();
        try (InputStream in = data; OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return file.getAbsolutePath();
        } catch (IOException e) {
            // On failure the callback is not told about the file.
            return null;
        }
    }
}
