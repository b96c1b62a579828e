package com.belsavex.weifeng.bluetoothle.bean;

/**
 * Keeps BLEObservers and tells them of the current BLE state.
 */
public interface BLEObserverable {
    void registerObserver(BLEObserver observer);

    void removeObserver(BLEObserver observer);

    void notifyObserver();
}
