// Stands in for the FastBle fork (com.clj.fastble) that the app calls: our own code, called members only.
package com.clj.fastble.callback;

import android.bluetooth.BluetoothGatt;

import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

/** Connection events, on the main thread; success comes once the services are discovered. */
public abstract class BleGattCallback {
    public abstract void onStartConnect();

    public abstract void onConnectFail(BleDevice bleDevice, BleException exception);

    public abstract void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status);

    public abstract void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status);
}
