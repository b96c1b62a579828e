// Stands in for the FastBle fork (com.clj.fastble) that the app calls: our own code, called members only.
package com.clj.fastble.exception;

/** Why a connect, notify or RSSI read failed. */
public class BleException extends Exception {
    public BleException(String description) {
        super(description);
    }
}
