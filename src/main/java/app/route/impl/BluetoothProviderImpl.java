/*
 * Keeps its state in fields shared by every call. The adapter is taken lazily by
 * createBluetoothConnect. The device list is refilled by scanDevices from the paired devices, and
 * a broadcast receiver adds each discovery result. There is one open socket with its device.
 * Connecting closes any earlier link first, so at most one is open. Reads and writes use the
 * socket's streams directly and report failure as false or an empty array instead of throwing.
 */
package app.route.impl;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;

import com.common.common.UserAppHelper;
import com.common.common.utils.DevLog;
import com.common.route.bluetooth.BlueToothProvider;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Classic Bluetooth serial link: the scan list holds the paired devices and those discovery finds,
 * in the order found; connectBluetooth(i) opens an RFCOMM (serial port profile) socket to entry i,
 * and bytes go through its streams. From Android 12 the player grants BLUETOOTH_CONNECT and
 * BLUETOOTH_SCAN; without them the adapter is left alone and the answers are "no".
 */
public class BluetoothProviderImpl implements BlueToothProvider {
    private static final String TAG = "BluetoothProvider";
    /**
     * This is the UUID the RFCOMM socket is opened for; the remote device must offer a service
     * under it for connect to succeed.
     */
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * An entry's index here is the number connectBluetooth takes and the position
     * getConnectionDevices reports; the list is cleared at each scan.
     */
    private final List<BluetoothDevice> devices = new ArrayList<>();
    private BluetoothAdapter adapter;
    private BluetoothSocket socket;
    private BluetoothDevice connected;
    /**
     * Stops the receiver from being registered twice when createBluetoothConnect runs again; this
     * class never unregisters it.
     */
    private boolean receiverRegistered;

    private final BroadcastReceiver foundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Discovery can report one device more than once, and paired devices are already
            // listed, so a device only goes in if it is not there yet.
            if (device != null && !devices.contains(device)) {
                devices.add(device);
            }
        }
    };

    private static boolean permitted() {
        // Before Android 12 (API 31) the check passes at once. From 12 on, both runtime grants are
        // needed. && binds tighter than ||, so the two checks pair up.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                || UserAppHelper.getApplication().checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
                && UserAppHelper.getApplication().checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void createBluetoothConnect() {
        if (!permitted()) {
            DevLog.logDebugTagged(TAG, "no Bluetooth permission");
            return;
        }
        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            DevLog.logDebugTagged(TAG, "no Bluetooth on this device");
            return;
        }
        if (!adapter.isEnabled()) {
            // enable() only asks for the radio to be turned on and returns before it is on.
            adapter.enable();
        }
        if (!receiverRegistered) {
            UserAppHelper.getApplication().registerReceiver(foundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
            receiverRegistered = true;
        }
    }

    @Override
    public void scanDevices() {
        // Lets a scan work without an earlier createBluetoothConnect call.
        if (adapter == null) createBluetoothConnect();
        if (adapter == null || !permitted()) return;
        // Paired devices come first, and discovered ones are appended as the receiver hears them.
        devices.clear();
        devices.addAll(adapter.getBondedDevices());
        adapter.startDiscovery();
    }

    @Override
    public void scanDevicesCancle() {
        if (adapter != null && permitted()) adapter.cancelDiscovery();
    }

    @Override
    public boolean connectBluetooth(int devicePos) {
        if (devicePos < 0 || devicePos >= devices.size() || !permitted()) return false;
        // Drops the current link and stops discovery before the new connection is tried.
        disconnect();
        scanDevicesCancle();
        try {
            BluetoothDevice device = devices.get(devicePos);
            BluetoothSocket s = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
            try {
                // connect blocks until the link is made or fails. On failure the socket is closed
                // before the error reaches the outer catch, so socket and connected stay null.
                s.connect();
            } catch (IOException e) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
                throw e;
            }
            // socket and connected are set together, so connected is non-null whenever socket is.
            socket = s;
            connected = device;
            return true;
        } catch (IOException e) {
            DevLog.logDebugTagged(TAG, "connect failed: " + e);
            return false;
        }
    }

    @Override
    public boolean sendMessage(byte[] bys) {
        if (socket == null) return false;
        try {
            OutputStream out = socket.getOutputStream();
            out.write(bys);
            out.flush();
            return true;
        } catch (IOException e) {
            DevLog.logDebugTagged(TAG, "send failed: " + e);
            return false;
        }
    }

    /** Reads what has come, at most size bytes; blocks until at least one byte is there. */
    @Override
    public byte[] getMessage(int size) {
        // Example: with size 64 and 10 bytes waiting, those 10 bytes come back; a closed stream
        // (-1) gives an empty array.
        if (socket == null || size <= 0) return new byte[0];
        try {
            InputStream in = socket.getInputStream();
            byte[] buf = new byte[size];
            int n = in.read(buf);
            return n <= 0 ? new byte[0] : Arrays.copyOf(buf, n);
        } catch (IOException e) {
            DevLog.logDebugTagged(TAG, "read failed: " + e);
            return new byte[0];
        }
    }

    /** Name of the connected device, "" when none. */
    @Override
    public String getBluetoothName() {
        if (socket == null || !permitted()) return "";
        // connected cannot be null here, because it is set and cleared together with socket.
        String name = connected.getName();
        return name == null ? "" : name;
    }

    /** The scan list as a JSON array of {name, address}; an entry's index is the one to connect by. */
    @Override
    public String getConnectionDevices() {
        JSONArray list = new JSONArray();
        if (!permitted()) return list.toString();
        try {
            for (BluetoothDevice d : devices) {
                // A device with no known name is listed with name "".
                list.put(new JSONObject().put("name", d.getName() == null ? "" : d.getName())
                        .put("address", d.getAddress()));
            }
        } catch (org.json.JSONException ignored) {
        }
        return list.toString();
    }

    @Override
    public void disconnect() {
        // Closing is best effort: the fields are cleared even if close throws.
        if (socket == null) return;
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        socket = null;
        connected = null;
    }
}
