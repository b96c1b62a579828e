// Stands in for the FastBle fork (com.clj.fastble) that the app calls: our own code, called members only.
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

/** A scanned or connected device with the signal strength it was seen at. */
public class BleDevice {
    private final BluetoothDevice device;
    private final int rssi;

    public BleDevice(BluetoothDevice device, int rssi) {
        this.device = device;
        this.rssi = rssi;
    }

    /** Name followed by MAC, or the MAC alone for a nameless device. */
    public String getKey() {
        return getName() == null ? getMac() : getName() + getMac();
    }

    public String getName() {
        return device.getName();
    }

    public String getMac() {
        return device.getAddress();
    }

    public int getRssi() {
        return rssi;
    }

    public BluetoothDevice getDevice() {
        return device;
    }
}
