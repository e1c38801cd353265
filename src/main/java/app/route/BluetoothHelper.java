/*
 * Static Bluetooth facade: each call looks up the Bluetooth provider from the router afresh and
 * forwards to it. When no provider exists, queries fall back to neutral values (false, an empty
 * string or a zero-length array) and commands do nothing, so callers need no null checks. Nothing
 * here tracks connection state; the order of scanning, connecting and messaging is left to the
 * provider.
 */
package app.route;

import com.common.route.bluetooth.BlueToothProvider;

import router.ProviderRouter;

public class BluetoothHelper {
    /**
     * devicePos is handed through untouched; the provider decides which device it selects.
     */
    public static boolean connectBluetooth(int devicePos){
        BlueToothProvider blueToothProvider = ProviderRouter.getInstance().getProvider(BlueToothProvider.class);
        if (blueToothProvider != null) return blueToothProvider.connectBluetooth(devicePos);
        return false;
    }
    public static void cancelScan() {
        BlueToothProvider blueToothProvider = ProviderRouter.getInstance().getProvider(BlueToothProvider.class);
        // Forwards to the provider's scanDevicesCancle method, whose name is spelled that way in
        // the provider interface.
        if (blueToothProvider != null) blueToothProvider.scanDevicesCancle();
    }
    /**
     * Returns false when there is no provider, so a false result cannot tell a missing provider
     * from a failed send.
     */
    public static boolean sendMessage(byte[] bys){
        BlueToothProvider blueToothProvider = ProviderRouter.getInstance().getProvider(BlueToothProvider.class);
        if (blueToothProvider != null) return blueToothProvider.sendMessage(bys);
        return false;
    }
    public static String getBluetoothName() {
        BlueToothProvider blueToothProvider = ProviderRouter.getInstance().getProvider(BlueToothProvider.class);
        if (blueToothProvider != null) return blueToothProvider.getBluetoothName();
        return "";
    }
    public static void disconnect(){
        BlueToothProvider blueToothProvider = ProviderRouter.getInstance().getProvider(BlueToothProvider.class);
        if (blueToothProvider != null) blueToothProvider.disconnect();
    }
    public static void createBluetoothConnect() {
        BlueToothProvider blueToothProvider = ProviderRouter.getInstance().getProvider(BlueToothProvider.class);
        if (blueToothProvider != null) blueToothProvider.createBluetoothConnect();
    }
    public static void scanDevices(){
        BlueToothProvider blueToothProvider = ProviderRouter.getInstance().getProvider(BlueToothProvider.class);
        if (blueToothProvider != null) blueToothProvider.scanDevices();
    }
    public static byte[] getMessage(int size){
        BlueToothProvider blueToothProvider = ProviderRouter.getInstance().getProvider(BlueToothProvider.class);
        if (blueToothProvider != null) return blueToothProvider.getMessage(size);
        // Returns a fresh empty array rather than null, so callers can read its length without
        // checking.
        return new byte[0];
    }
    public static String getConnectionDevices(){
        BlueToothProvider blueToothProvider = ProviderRouter.getInstance().getProvider(BlueToothProvider.class);
        if (blueToothProvider != null) return blueToothProvider.getConnectionDevices();
        return "";
    }
}
