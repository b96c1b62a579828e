package com.belsavex.weifeng.bluetoothle.bean;

import android.bluetooth.BluetoothDevice;

/**
 * A device found by a scan with its signal strength.
 */
public class BleDeviceInfo {
    private final BluetoothDevice bluetoothDevice;
    private final int rssi;

    public BleDeviceInfo(BluetoothDevice bluetoothDevice, int rssi) {
        this.bluetoothDevice = bluetoothDevice;
        this.rssi = rssi;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public int getRssi() {
        return rssi;
    }
}
