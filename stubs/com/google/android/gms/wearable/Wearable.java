// Stand-in for the Wear OS data layer (com.google.android.gms:play-services-wearable) and for the
// paired watch at its far end. Neither a watch nor Play services can be had here. A watch is
// "paired" with pairWatch() (none by default: a phone without a watch). Messages sent to it are
// kept in the order they came; files are copied into its storage in chunks on the main looper,
// so a transfer takes several turns of the looper and can be cancelled midway. The watch's own
// messages and files reach the phone's listeners through sendFromWatch() / sendFileFromWatch().
package com.google.android.gms.wearable;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Wearable {

    public interface ResultCallback<T> {
        void onResult(T result);
    }

    public static final class Node {
        private final String id;
        private final String displayName;

        Node(String id, String displayName) {
            this.id = id;
            this.displayName = displayName;
        }

        public String getId() {
            return id;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    public static final class MessageEvent {
        private final String path;
        private final byte[] data;
        private final String sourceNodeId;

        MessageEvent(String path, byte[] data, String sourceNodeId) {
            this.path = path;
            this.data = data;
            this.sourceNodeId = sourceNodeId;
        }

        public String getPath() {
            return path;
        }

        public byte[] getData() {
            return data;
        }

        public String getSourceNodeId() {
            return sourceNodeId;
        }
    }

    private static final int CHUNK = 16 * 1024;
    private static Node watch;
    private static File watchStorage;
    private static final List<String> watchMessages = new ArrayList<>();
    private static final List<MessageClient.OnMessageReceivedListener> messageListeners = new CopyOnWriteArrayList<>();
    private static final List<ChannelClient.OnFileReceivedListener> fileListeners = new CopyOnWriteArrayList<>();

    /** The user pairs a watch; files sent to it land in storage. */
    public static void pairWatch(String id, String name, File storage) {
        watch = new Node(id, name);
        watchStorage = storage;
        storage.mkdirs();
        watchMessages.clear();
    }

    public static void unpairWatch() {
        watch = null;
        messageListeners.clear();
        fileListeners.clear();
    }

    /** The watch side: "path:text" of each message it received. */
    public static List<String> messagesOnWatch() {
        return Collections.unmodifiableList(watchMessages);
    }

    public static File watchStorage() {
        return watchStorage;
    }

    /** The watch side sends a message to the phone. */
    public static void sendFromWatch(String path, byte[] data) {
        if (watch == null) return;
        for (MessageClient.OnMessageReceivedListener l : messageListeners) {
            l.onMessageReceived(new MessageEvent(path, data, watch.getId()));
        }
    }

    /** The watch side sends a file to the phone. */
    public static void sendFileFromWatch(String name, byte[] data) {
        if (watch == null) return;
        for (ChannelClient.OnFileReceivedListener l : fileListeners) {
            l.onFileReceived(watch.getId(), name, new java.io.ByteArrayInputStream(data));
        }
    }

    public static NodeClient getNodeClient(Context context) {
        return new NodeClient();
    }

    public static MessageClient getMessageClient(Context context) {
        return new MessageClient();
    }

    public static ChannelClient getChannelClient(Context context) {
        return new ChannelClient();
    }

    public static final class NodeClient {
        public void getConnectedNodes(ResultCallback<List<Node>> callback) {
            List<Node> nodes = new ArrayList<>();
            if (watch != null) nodes.add(watch);
            callback.onResult(nodes);
        }
    }

    public static final class MessageClient {
        public interface OnMessageReceivedListener {
            void onMessageReceived(MessageEvent event);
        }

        /** Answers true when the node is the paired watch and the message reached it. */
        public void sendMessage(String nodeId, String path, byte[] data, ResultCallback<Boolean> callback) {
            boolean ok = watch != null && watch.getId().equals(nodeId);
            if (ok) watchMessages.add(path + ":" + new String(data, java.nio.charset.StandardCharsets.UTF_8));
            callback.onResult(ok);
        }

        public void addListener(OnMessageReceivedListener listener) {
            messageListeners.add(listener);
        }
    }

    public static final class ChannelClient {
        public static final int TRANSFER_DONE = 1;
        public static final int TRANSFER_FAILED = 0;
        public static final int TRANSFER_CANCELLED = 2;

        public interface OnFileReceivedListener {
            void onFileReceived(String nodeId, String name, InputStream data);
        }

        public interface TransferListener {
            void onTransferEnded(int status);
        }

        public void addFileListener(OnFileReceivedListener listener) {
            fileListeners.add(listener);
        }

        public FileTransfer sendFile(String nodeId, File file, TransferListener listener) {
            FileTransfer t = new FileTransfer(file, listener);
            if (watch == null || !watch.getId().equals(nodeId) || !file.isFile()) {
                t.end(TRANSFER_FAILED);
            } else {
                t.handler.post(t::step);
            }
            return t;
        }
    }

    public static final class FileTransfer {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final File file;
        private final ChannelClient.TransferListener listener;
        private final long total;
        private long sent;
        private boolean ended;
        private InputStream in;
        private OutputStream out;

        FileTransfer(File file, ChannelClient.TransferListener listener) {
            this.file = file;
            this.listener = listener;
            this.total = file.length();
        }

        public long getBytesSent() {
            return sent;
        }

        public long getTotal() {
            return total;
        }

        public boolean isEnded() {
            return ended;
        }

        /** Stops a running transfer and removes the part the watch got; false when already ended. */
        public boolean cancel() {
            if (ended) return false;
            end(ChannelClient.TRANSFER_CANCELLED);
            new File(watchStorage, file.getName()).delete();
            return true;
        }

        private void step() {
            if (ended) return;
            try {
                if (in == null) {
                    in = new FileInputStream(file);
                    out = new FileOutputStream(new File(watchStorage, file.getName()));
                }
                byte[] buf = new byte[CHUNK];
                int n = in.read(buf);
                if (n > 0) {
                    out.write(buf, 0, n);
                    sent += n;
                }
                if (n < 0 || sent >= total) {
                    end(ChannelClient.TRANSFER_DONE);
                } else {
                    handler.post(this::step);
                }
            } catch (IOException e) {
                end(ChannelClient.TRANSFER_FAILED);
            }
        }

        private void end(int status) {
            ended = true;
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
            listener.onTransferEnded(status);
        }
    }

    private Wearable() {
    }
}
