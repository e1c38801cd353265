/*
 * Declares a Bluetooth link: scan and cancel the scan, connect by device position, send and read
 * raw bytes, and disconnect.
 */
package com.common.route.bluetooth;

public interface BlueToothProvider {
    void createBluetoothConnect();

    void scanDevices();

    void scanDevicesCancle();

    boolean connectBluetooth(int devicePos);

    boolean sendMessage(byte[] bys);

    byte[] getMessage(int size);

    String getBluetoothName();

    String getConnectionDevices();

    void disconnect();
}
