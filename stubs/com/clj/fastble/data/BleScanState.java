// Stands in for the FastBle fork (com.clj.fastble) that the app calls: our own code, called members only.
package com.clj.fastble.data;

public enum BleScanState {
    STATE_IDLE,
    STATE_SCANNING
}
