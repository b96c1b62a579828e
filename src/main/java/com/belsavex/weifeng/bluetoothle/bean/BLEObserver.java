package com.belsavex.weifeng.bluetoothle.bean;

import com.belsavex.weifeng.bluetoothle.BluetoothLeService;

/**
 * Told of each BLE connection state change by a BLEObserverable.
 */
public interface BLEObserver {
    void updateBLEState(BluetoothLeService.BLEState state);
}
