/*
 * Declares how ObserverCmd receivers are registered and the two entry points for incoming gimbal
 * data, one for each protocol.
 */
package com.belsavex.weifeng.Interface;

import com.belsavex.weifeng.bluetoothle.bean.CmdParseBean;
import com.belsavex.weifeng.bluetoothle.clibrary.single_tlv_frame;

/**
 * Hands received frames to the attached ObserverCmd objects.
 */
public interface ObservableCmd {
    void attach(ObserverCmd observerCmd);

    void detach(ObserverCmd observerCmd);

    void onMobileDataReceive(single_tlv_frame.Single_Tlv_Message_Typedef.ByReference msg);

    /**
     * Takes a camera-gimbal command that is already parsed, while the mobile entry above takes the
     * raw TLV frame.
     */
    void onCameraDataReceive(CmdParseBean msg);
}
