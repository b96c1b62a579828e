/*
 * Carries parameter traffic between screens and the gimbal boards. The request and set methods
 * build a TLV structure, encode it into a fresh frame through MobileCmdPack and send the bytes
 * with BleManager. Replies come back through onMobileData, which the BLE receiver calls once this
 * object is attached to it; they are decoded there and handed to the single listener. Replies are
 * not matched to requests here, so a listener must tell answers apart by param_addr and param_id.
 */
package com.belsavex.weifeng.bluetoothle.clibrary;

import android.content.Context;

import com.belsavex.weifeng.Interface.ObserverCmd;
import com.belsavex.weifeng.bluetoothle.bean.SingleCamMessage;
import com.belsavex.weifeng.bluetoothle.clibrary.single_tlv_frame.Single_Tlv_Message_Typedef;
import com.belsavex.weifeng.bluetoothle.clibrary.single_tlv_message.*;
import com.belsavex.weifeng.bluetoothle.msghandler.BluetoothLeDatasReceiver;
import com.belsavex.weifeng.bluetoothle.msghandler.MobileCmdPack;
import com.clj.fastble.BleManager;

/**
 * Reads and sets the mobile gimbal's parameters. Requests and sets go out as TLV frames; the float
 * (msgid 16) and string (msgid 19) values the boards send back go to the listener.
 */
public class WFParameters implements ObserverCmd {
    /**
     * Created once by getInstance and kept for the life of the process.
     */
    private static WFParameters instance;
    private ParameterReceiveListener parameterReceiveListener;

    public interface ParameterReceiveListener {
        void floatParamters(tlv_param_value_t.ByReference floatParam);

        void stringParameters(tlv_string_param_value_t.ByReference stringParam);
    }

    /**
     * The instance attaches to BluetoothLeDatasReceiver only when it is first created, so repeated
     * calls never register it twice. synchronized keeps two threads from both creating an
     * instance.
     */
    public static synchronized WFParameters getInstance(Context context) {
        if (instance == null) {
            instance = new WFParameters();
            BluetoothLeDatasReceiver.getInstance().attach(instance);
        }
        return instance;
    }

    /**
     * Holds a single listener, and setting another replaces it. Setting null stops delivery,
     * because onMobileData then returns before decoding anything.
     */
    public void setParameterReceiveListener(ParameterReceiveListener listener) {
        parameterReceiveListener = listener;
    }

    /**
     * addr and paramId are narrowed to the wire widths of one and two bytes, so a paramId of 70000
     * goes out as 4464. The answer arrives as msgid 16.
     */
    public void sendFloatParameterRequest(int addr, int paramId) {
        tlv_param_request_t.ByReference request = new tlv_param_request_t.ByReference();
        request.param_addr = (byte) addr;
        request.param_id = (short) paramId;
        BleManager.getInstance().sendByteData(MobileCmdPack.Tlv_Param_Request_Msg_Encode(new Single_Tlv_Message_Typedef.ByReference(), request));
    }

    /**
     * Same layout as the float request. The answer arrives as msgid 19 and is passed to
     * stringParameters.
     */
    public void sendStringParameterRequest(int addr, int paramId) {
        tlv_string_param_request_t.ByReference request = new tlv_string_param_request_t.ByReference();
        request.param_addr = (byte) addr;
        request.param_id = (short) paramId;
        BleManager.getInstance().sendByteData(MobileCmdPack.Tlv_String_Param_Request_Msg_Encode(new Single_Tlv_Message_Typedef.ByReference(), request));
    }

    /**
     * The value goes out as a four-byte float after the one-byte addr and two-byte id.
     */
    public void setFloatParameterValueWithParamAddr(int addr, int paramId, float value) {
        tlv_param_set_t.ByReference set = new tlv_param_set_t.ByReference();
        set.param_addr = (byte) addr;
        set.param_id = (short) paramId;
        set.param_value = value;
        BleManager.getInstance().sendByteData(MobileCmdPack.Tlv_Param_Set_Msg_Encode(new Single_Tlv_Message_Typedef.ByReference(), set));
    }

    @Override
    public void onMobileData(Single_Tlv_Message_Typedef.ByReference message) {
        if (parameterReceiveListener == null) {
            return;
        }
        // Other msgids are ignored. Each decode fills a new structure, so the listener may keep
        // the one it receives.
        if (message.msgid == 16) {
            tlv_param_value_t.ByReference floatParam = new tlv_param_value_t.ByReference();
            CLibrary.INSTANCE.Tlv_Param_Value_Msg_Decode(message, floatParam);
            parameterReceiveListener.floatParamters(floatParam);
        } else if (message.msgid == 19) {
            tlv_string_param_value_t.ByReference stringParam = new tlv_string_param_value_t.ByReference();
            CLibrary.INSTANCE.Tlv_String_Param_Value_Msg_Decode(message, stringParam);
            parameterReceiveListener.stringParameters(stringParam);
        }
    }

    /**
     * Camera messages are not used by this class.
     */
    @Override
    public void onCameraData(SingleCamMessage message) {
    }
}
