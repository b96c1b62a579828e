// Stands in for the FastBle fork (com.clj.fastble) that the app calls: our own code, called members only.
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

/** Scan events, on the main thread; onLeScan and onScanning come once for each device found. */
public abstract class BleScanCallback {
    public abstract void onScanStarted(boolean success);

    public void onLeScan(BleDevice bleDevice) {
    }

    public abstract void onScanning(BleDevice bleDevice);

    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
