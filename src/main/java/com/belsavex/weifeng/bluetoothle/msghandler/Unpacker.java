package com.belsavex.weifeng.bluetoothle.msghandler;

import com.belsavex.weifeng.bluetoothle.bean.SingleCamMessage;

/**
 * Turns one parsed frame into its message; null means the frame is dropped.
 */
public interface Unpacker<T> {
    SingleCamMessage unpack(T frame);
}
