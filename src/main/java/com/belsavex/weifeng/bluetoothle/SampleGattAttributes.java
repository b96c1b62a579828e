package com.belsavex.weifeng.bluetoothle;

/**
 * GATT attribute UUIDs the BLE service uses.
 */
public class SampleGattAttributes {
    // The standard client characteristic configuration descriptor (CCCD).
    public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
}
