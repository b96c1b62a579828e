/*
 * Declares the single-TLV API that the app calls through one shared INSTANCE. To send a message, a
 * caller fills a tlv_*_t structure and passes it, together with an empty frame, to the matching
 * encoder, which leaves the finished frame in msg. Incoming bytes go one at a time through
 * Single_Tlv_Parse_Char. Once status reports a whole frame, the caller picks a decoder by msgid to
 * unpack the payload. Every method returns void, so results come back only through the ByReference
 * arguments.
 */
package com.belsavex.weifeng.bluetoothle.clibrary;

import com.belsavex.weifeng.bluetoothle.clibrary.single_tlv_frame.Single_Tlv_Message_Typedef;
import com.belsavex.weifeng.bluetoothle.clibrary.single_tlv_frame.Single_Tlv_Parse_Status_Typedef;
import com.belsavex.weifeng.bluetoothle.clibrary.single_tlv_message.*;

/**
 * The single-TLV library: frame parser, message encoders and decoders, CRC-32. Each encoder
 * fills msgid, length, payload and check of the frame from its structure; each decoder reads the
 * frame's payload back into its structure.
 */
public interface CLibrary {
    /**
     * Interface fields are implicitly public static final, so every caller shares this one
     * SingleTlvLibrary, along with any state it keeps between calls.
     */
    CLibrary INSTANCE = new SingleTlvLibrary();

    /** CRC-32 of the first len bytes of buf. */
    int get_crc32(byte[] buf, int len);

    /** Takes one received byte (0..255); status.parse_result is 6 once msg holds a whole frame. */
    void Single_Tlv_Parse_Char(short c, Single_Tlv_Parse_Status_Typedef.ByReference status,
                               Single_Tlv_Message_Typedef.ByReference msg);

    /**
     * In every encoder msg is the output and data is the input. The payload is data's fields in
     * getFieldOrder() sequence, so a structure with no fields yields a frame with no payload.
     */
    void Tlv_Torque_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_torque_t.ByReference data);
    void Tlv_Ctrl_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_ctrl_t.ByReference data);
    void Tlv_App_Ctrl_Data_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_app_ctrl_data_t.ByReference data);
    void Tlv_App_Gimbal_Fdb_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_app_gimbal_fdb_t.ByReference data);
    void Tlv_Address_Set_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_address_set_t.ByReference data);
    void Tlv_Cal_Sensor_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_cal_sensor_t.ByReference data);
    void Tlv_Cal_Motor_Elec_Zero_Pos_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_cal_motor_elec_zero_pos_t.ByReference data);
    void Tlv_Cal_Motor_Torque_Dir_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_cal_motor_torque_dir_t.ByReference data);
    void Tlv_Cal_Sensor_Ack_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_cal_sensor_ack_t.ByReference data);
    /**
     * tlv_cmd_t holds an addr and a one-byte cmd, which makes a two-byte payload.
     */
    void Tlv_Cmd_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_cmd_t.ByReference data);
    void Tlv_Cmd_Ack_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_cmd_ack_t.ByReference data);
    void Tlv_Key_Joy_Data_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_key_joy_data_t.ByReference data);
    void Tlv_Imu_Data_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_imu_data_t.ByReference data);
    void Tlv_Param_Set_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_param_set_t.ByReference data);
    void Tlv_Param_Request_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_param_request_t.ByReference data);
    void Tlv_Param_Value_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_param_value_t.ByReference data);
    void Tlv_String_Param_Set_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_string_param_set_t.ByReference data);
    void Tlv_String_Param_Request_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_string_param_request_t.ByReference data);
    void Tlv_String_Param_Value_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_string_param_value_t.ByReference data);
    /**
     * The two YModem block encoders differ only in block size. SOH carries 128 data bytes and STX
     * carries 1024, each after a two-byte addr, seq and complement_seq.
     */
    void Tlv_Ymodem_Soh_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_ymodem_soh_t.ByReference data);
    void Tlv_Ymodem_Stx_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_ymodem_stx_t.ByReference data);
    void Tlv_Ymodem_Cmd_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_ymodem_cmd_t.ByReference data);
    void Tlv_Obtain_Info_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_obtain_info_t.ByReference data);
    void Tlv_Obtain_Info_Ack_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_obtain_info_ack_t.ByReference data);
    /**
     * The upgrade encoders cover the request, info, data-pack and finish steps, and each names its
     * target board by addr. The matching acks come back through the decoders below.
     */
    void Tlv_Upgrade_Req_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_upgrade_req_t.ByReference data);
    void Tlv_Upgrade_Req_Ack_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_upgrade_req_ack_t.ByReference data);
    void Tlv_Upgrade_Info_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_upgrade_info_t.ByReference data);
    void Tlv_Upgrade_Info_Ack_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_upgrade_info_ack_t.ByReference data);
    void Tlv_Upgrade_Data_Pack_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_upgrade_data_pack_t.ByReference data);
    void Tlv_Upgrade_Data_Pack_Ack_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_upgrade_data_pack_ack_t.ByReference data);
    void Tlv_Upgrade_Finish_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_upgrade_finish_t.ByReference data);

    /**
     * In every decoder msg is the input and data is the output. Only messages the app receives
     * have a decoder. Callers choose one by msgid, as WFParameters does with 16 for float values
     * and 19 for string values.
     */
    void Tlv_App_Gimbal_Fdb_Msg_Decode(Single_Tlv_Message_Typedef.ByReference msg, tlv_app_gimbal_fdb_t.ByReference data);
    void Tlv_Cal_Sensor_Ack_Msg_Decode(Single_Tlv_Message_Typedef.ByReference msg, tlv_cal_sensor_ack_t.ByReference data);
    void Tlv_Param_Value_Msg_Decode(Single_Tlv_Message_Typedef.ByReference msg, tlv_param_value_t.ByReference data);
    void Tlv_String_Param_Value_Msg_Decode(Single_Tlv_Message_Typedef.ByReference msg, tlv_string_param_value_t.ByReference data);
    void Tlv_Ymodem_Cmd_Msg_Decode(Single_Tlv_Message_Typedef.ByReference msg, tlv_ymodem_cmd_t.ByReference data);
    void Tlv_Upgrade_Req_Ack_Msg_Decode(Single_Tlv_Message_Typedef.ByReference msg, tlv_upgrade_req_ack_t.ByReference data);
    void Tlv_Upgrade_Info_Ack_Msg_Decode(Single_Tlv_Message_Typedef.ByReference msg, tlv_upgrade_info_ack_t.ByReference data);
    /**
     * Fills addr and index from the first three payload bytes, where index is the chunk the board
     * asks for next.
     */
    void Tlv_Upgrade_Data_Pack_Ack_Msg_Decode(Single_Tlv_Message_Typedef.ByReference msg, tlv_upgrade_data_pack_ack_t.ByReference data);
    void Tlv_Upgrade_Finish_Msg_Decode(Single_Tlv_Message_Typedef.ByReference msg, tlv_upgrade_finish_t.ByReference data);
}
