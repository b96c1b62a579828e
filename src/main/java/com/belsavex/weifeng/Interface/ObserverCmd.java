package com.belsavex.weifeng.Interface;

import com.belsavex.weifeng.bluetoothle.bean.SingleCamMessage;
import com.belsavex.weifeng.bluetoothle.clibrary.single_tlv_frame;

/**
 * Receives the gimbal's replies from BluetoothLeDatasReceiver: camera-gimbal messages and
 * mobile-gimbal TLV frames. The frame object is reused for the next frame, so read it at once.
 */
public interface ObserverCmd {
    void onCameraData(SingleCamMessage message);

    void onMobileData(single_tlv_frame.Single_Tlv_Message_Typedef.ByReference message);
}
