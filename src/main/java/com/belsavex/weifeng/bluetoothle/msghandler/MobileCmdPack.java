/*
 * Wraps TLV messages in byte frames for the Bluetooth LE link. Each typed encoder hands its
 * message structure and a typed data structure to the CLibrary routine of the same name. It then
 * passes the message structure to packed, which lays out header, msgid, length, payload, check
 * byte and trailer. packedWithCheckSum builds the same layout but computes the check with
 * getCheckSum, and combinationByte joins several frames into one buffer. The static frame fields
 * are reassigned on every packing call, so they only ever hold the most recent result.
 */
package com.belsavex.weifeng.bluetoothle.msghandler;

import com.belsavex.weifeng.bluetoothle.clibrary.CLibrary;
import com.belsavex.weifeng.bluetoothle.clibrary.single_tlv_frame.Single_Tlv_Message_Typedef;
import com.belsavex.weifeng.bluetoothle.clibrary.single_tlv_message.*;

public class MobileCmdPack {
    public static final String TAG = "MobileCmdPack";

    /**
     * Holds the frame from the latest packed call. Each call assigns a freshly allocated array, so
     * arrays already returned to callers are not changed by later calls.
     */
    public static byte[] msgBytes;
    /**
     * Holds the frame from the latest packedWithCheckSum call, kept apart from msgBytes. Like
     * msgBytes, it is replaced by a new array on each call.
     */
    public static byte[] checkedMsgBytes;
    /**
     * Board addresses that Tlv_Param_Request_Msg_Encode(int) writes into param_addr, chosen by the
     * parameter id: 1 for JOY_STICK, 2 for MOTOR_ADDR, 4 for AHRS.
     */
    public interface Board_Add_Enum {
        byte JOY_STICK			=	1;
        byte MOTOR_ADDR			=	2;
        byte AHRS				=	4;
        
    }

    // Frame: 0x55 0xAA, msgid, length (big endian, 2 bytes), payload, check, 0xF0
    public static byte[] packed(Single_Tlv_Message_Typedef.ByReference tlv_message_data)
    {
        try {
            // Seven fixed bytes surround the payload: two header bytes, msgid, two length bytes,
            // the check byte and the 0xF0 trailer. A 3-byte payload gives a 10-byte frame.
            msgBytes = new byte[tlv_message_data.length + 7];
            msgBytes[0] = (byte) 0x55;
            msgBytes[1] = (byte) 0xAA;
            msgBytes[2] = tlv_message_data.msgid;
            // Only the low 16 bits of length reach the frame, high byte first. For example, length
            // 300 (0x012C) is written as 0x01 then 0x2C.
            msgBytes[3] =(byte)( (tlv_message_data.length & 0x0000ff00) >> 8);
            msgBytes[4] = (byte)( tlv_message_data.length & 0x000000ff);

            // The payload starts at index 5, right after the length bytes. The loop reads the
            // first length entries of payload, so the payload array must hold at least that many.
            for (int i = 0; i < tlv_message_data.length; i++) {
                msgBytes[5 + i] = tlv_message_data.payload[i];
            }

            // The check byte is copied from the struct as given, not computed here. packedWithCheckSum
            // computes it instead.
            msgBytes[5 + tlv_message_data.length] = tlv_message_data.check;
            msgBytes[6 + tlv_message_data.length] = (byte) 0xF0;
        }
        catch(Exception ex)
        {
            // The exception is printed and not rethrown. The method then returns whatever msgBytes
            // refers to at that point.
            ex.printStackTrace();
        }

        return msgBytes;
    }
    /**
     * Builds the same layout as packed, but the check byte is computed from the frame itself
     * rather than copied from the structure. There is no try/catch here, so any exception reaches
     * the caller.
     */
    public static byte[] packedWithCheckSum(Single_Tlv_Message_Typedef.ByReference tlv_message_data)
    {
        checkedMsgBytes = new byte[tlv_message_data.length + 7];
        checkedMsgBytes[0] = (byte) 0x55;
        checkedMsgBytes[1] = (byte) 0xAA;
        checkedMsgBytes[2] = tlv_message_data.msgid;
        checkedMsgBytes[3] =(byte)( (tlv_message_data.length & 0x0000ff00) >> 8);
        checkedMsgBytes[4] = (byte)( tlv_message_data.length & 0x000000ff);

        for (int i = 0; i < tlv_message_data.length; i++) {
            checkedMsgBytes[5 + i] = tlv_message_data.payload[i];
        }

        // getCheckSum stops two bytes before the end, so the check slot and trailer, still zero
        // from allocation, are not included. Example: msgid 0x01, length 2, payload 0x10 0x20
        // gives 0x01^0x00^0x02^0x10^0x20 = 0x33.
        checkedMsgBytes[5 + tlv_message_data.length] =  getCheckSum(checkedMsgBytes,checkedMsgBytes.length);
        checkedMsgBytes[6 + tlv_message_data.length] = (byte) 0xF0;

        return checkedMsgBytes;
    }
    // XOR of all bytes between the two header bytes and the last two bytes
    public static byte getCheckSum(byte[] checkBytes, int checkBytesLen) {
        byte ExclusiveOR = 0;

        // For a 9-byte frame (2-byte payload) the loop visits indices 2 to 6. Index 7, the check
        // slot, and index 8, the trailer, are skipped.
        for (int i = 2; i < checkBytesLen - 2; i++) {
            ExclusiveOR ^= checkBytes[i];
        }

        return ExclusiveOR;
    }
    /**
     * Concatenates the given arrays in argument order into one new array.
     */
    public static byte[] combinationByte(byte[]...bs ){

        int len = 0;
        // Adds one per element, so len ends as the sum of all array lengths. A null element throws
        // NullPointerException here.
        for(int i = 0;i < bs.length;i++) {
            for(int index = 0; index < bs[i].length; index++)
                len++;
        }


        // With no arguments, or only empty arrays, the result is null rather than an empty array.
        if(len == 0)
        {
            return null;
        }

        int offset = 0;
        byte[] result = new byte[len];
        for(int i = 0;i < bs.length;i++) {
            // Each array is copied at the running offset. With lengths 9, 9 and 9, copies land at
            // offsets 0, 9 and 18 of a 27-byte result.
            System.arraycopy(bs[i], 0, result, offset, bs[i].length);
            offset += bs[i].length;
        }

        return result;

    }


    public  static byte[] Tlv_Torque_Msg_Encode(Single_Tlv_Message_Typedef.ByReference tlv_message_data,
                                                tlv_torque_t.ByReference tlv_torque_data)
    {
        // Every typed encoder below follows this pattern: the native routine receives both
        // structures, then packed frames whatever msgid, length, payload and check the message
        // structure holds after that call. The frame's check byte therefore comes from the
        // structure, not from getCheckSum.
        CLibrary.INSTANCE.Tlv_Torque_Msg_Encode(tlv_message_data, tlv_torque_data);
        return packed(tlv_message_data);
    }


    public  static byte[] Tlv_Ctrl_Msg_Encode(Single_Tlv_Message_Typedef.ByReference tlv_message_data,
                                              tlv_ctrl_t.ByReference tlv_ctrl_data)
    {

        CLibrary.INSTANCE.Tlv_Ctrl_Msg_Encode(tlv_message_data, tlv_ctrl_data);
        return packed(tlv_message_data);
    }


    public  static byte[] Tlv_App_Ctrl_Data_Msg_Encode(Single_Tlv_Message_Typedef.ByReference tlv_message_data,
                                                       tlv_app_ctrl_data_t.ByReference tlv_app_ctrl_data)
    {

        CLibrary.INSTANCE.Tlv_App_Ctrl_Data_Msg_Encode(tlv_message_data, tlv_app_ctrl_data);
        return packed(tlv_message_data);
    }


    public  static byte[] Tlv_App_Gimbal_Fdb_Msg_Encode(Single_Tlv_Message_Typedef.ByReference tlv_message_data,
                                                       tlv_app_gimbal_fdb_t.ByReference tlv_app_gimbal_fdb)
    {

        CLibrary.INSTANCE.Tlv_App_Gimbal_Fdb_Msg_Encode(tlv_message_data, tlv_app_gimbal_fdb);
        return packed(tlv_message_data);
    }

    public  static byte[] Tlv_Address_Set_Msg_Encode(Single_Tlv_Message_Typedef.ByReference tlv_message_data,
                                                     tlv_address_set_t.ByReference tlv_address_set_data)
    {

        CLibrary.INSTANCE.Tlv_Address_Set_Msg_Encode(tlv_message_data, tlv_address_set_data);

        return packed(tlv_message_data);
    }


    public  static byte[] Tlv_Cal_Sensor_Msg_Encode(Single_Tlv_Message_Typedef.ByReference tlv_message_data,
                                                    tlv_cal_sensor_t.ByReference tlv_cal_sensor_data)

    {

        CLibrary.INSTANCE.Tlv_Cal_Sensor_Msg_Encode(tlv_message_data, tlv_cal_sensor_data);

        return packed(tlv_message_data);
    }

    public  static byte[] Tlv_Cal_Motor_Elec_Zero_Pos_Msg_Encode(Single_Tlv_Message_Typedef.ByReference tlv_message_data,
                                                    tlv_cal_motor_elec_zero_pos_t.ByReference tlv_cal_motor_elec_zero_pos_data)

    {

        CLibrary.INSTANCE.Tlv_Cal_Motor_Elec_Zero_Pos_Msg_Encode(tlv_message_data, tlv_cal_motor_elec_zero_pos_data);

        return packed(tlv_message_data);
    }

    public  static byte[] Tlv_Cal_Motor_Torque_Dir_Msg_Encode(Single_Tlv_Message_Typedef.ByReference tlv_message_data,
                                                                 tlv_cal_motor_torque_dir_t.ByReference tlv_cal_motor_torque_dir_data)

    {

        CLibrary.INSTANCE.Tlv_Cal_Motor_Torque_Dir_Msg_Encode(tlv_message_data, tlv_cal_motor_torque_dir_data);

        return packed(tlv_message_data);
    }

    public  static byte[] Tlv_Cal_Sensor_Ack_Msg_Encode(Single_Tlv_Message_Typedef.ByReference tlv_message_data,
                                                        tlv_cal_sensor_ack_t.ByReference tlv_cal_sensor_ack_data)

    {

        CLibrary.INSTANCE.Tlv_Cal_Sensor_Ack_Msg_Encode(tlv_message_data, tlv_cal_sensor_ack_data);

        return packed(tlv_message_data);
    }

    public  static byte[] Tlv_Cmd_Msg_Encode(Single_Tlv_Message_Typedef.ByReference tlv_message_data,
                                             tlv_cmd_t.ByReference tlv_cmd_data)

    {

        CLibrary.INSTANCE.Tlv_Cmd_Msg_Encode(tlv_message_data, tlv_cmd_data);

        return packed(tlv_message_data);
    }


    public  static byte[] Tlv_Cmd_Ack_Msg_Encode(Single_Tlv_Message_Typedef.ByReference tlv_message_data,
                                                 tlv_cmd_ack_t.ByReference tlv_cmd_ack_data)

    {

        CLibrary.INSTANCE.Tlv_Cmd_Ack_Msg_Encode(tlv_message_data, tlv_cmd_ack_data);

        return packed(tlv_message_data);
    }

    public  static byte[] Tlv_Key_Joy_Data_Msg_Encode(Single_Tlv_Message_Typedef.ByReference tlv_message_data,
                                                      tlv_key_joy_data_t.ByReference tlv_key_joy_data)

    {

        CLibrary.INSTANCE.Tlv_Key_Joy_Data_Msg_Encode(tlv_message_data, tlv_key_joy_data);

        return packed(tlv_message_data);
    }


    public  static byte[] Tlv_Imu_Data_Msg_Encode(Single_Tlv_Message_Typedef.ByReference tlv_message_data,
                                                  tlv_imu_data_t.ByReference tlv_imu_data)

    {

        CLibrary.INSTANCE.Tlv_Imu_Data_Msg_Encode(tlv_message_data, tlv_imu_data);

        return packed(tlv_message_data);
    }


    public  static byte[] Tlv_Param_Set_Msg_Encode(Single_Tlv_Message_Typedef.ByReference tlv_message_data,
                                                   tlv_param_set_t.ByReference tlv_param_set_data)

    {

        CLibrary.INSTANCE.Tlv_Param_Set_Msg_Encode(tlv_message_data, tlv_param_set_data);

        return packed(tlv_message_data);
    }

    /**
     * Builds a parameter request from only an id. A fresh message structure and a fresh request
     * structure are created per call.
     */
    public  static byte[] Tlv_Param_Request_Msg_Encode(int param_id){

        Single_Tlv_Message_Typedef.ByReference tlv_reference = new Single_Tlv_Message_Typedef.ByReference();

        tlv_param_request_t.ByReference tlv_param_request_t_data = new tlv_param_request_t.ByReference();
        // The id is narrowed to short. An id outside the short range loses its high bits in the
        // structure, though the switch below still tests the full int.
        tlv_param_request_t_data.param_id = (short) param_id;

        // The board that holds the parameter depends on its id
        switch (param_id)
        {

            // Ids 10 to 17 are requested from the JOY_STICK board.
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                tlv_param_request_t_data.param_addr = Board_Add_Enum.JOY_STICK;
                break;

            // Ids 18 to 21 are requested from the MOTOR_ADDR board.
            case 18:
            case 19:
            case 20:
            case 21:
                tlv_param_request_t_data.param_addr = Board_Add_Enum.MOTOR_ADDR;
                break;

            // Ids 22 to 39 are requested from the AHRS board.
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
                tlv_param_request_t_data.param_addr = Board_Add_Enum.AHRS;
                break;
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            {
                // Request from all three boards in one buffer
                tlv_param_request_t_data.param_addr = Board_Add_Enum.JOY_STICK;
                // The same two structures are reused for all three frames; only param_addr is
                // changed between calls. Each packed call allocates its own array, so value1,
                // value2 and value3 stay distinct.
                byte[] value1 = Tlv_Param_Request_Msg_Encode(tlv_reference, tlv_param_request_t_data);

                tlv_param_request_t_data.param_addr = Board_Add_Enum.MOTOR_ADDR;
                byte[] value2 = Tlv_Param_Request_Msg_Encode(tlv_reference, tlv_param_request_t_data);


                tlv_param_request_t_data.param_addr = Board_Add_Enum.AHRS;
                byte[] value3 = Tlv_Param_Request_Msg_Encode(tlv_reference, tlv_param_request_t_data);

                // Returns three frames back to back in the order JOY_STICK, MOTOR_ADDR, AHRS,
                // instead of the single frame the other ids produce.
                return combinationByte(value1,value2,value3);
            }
            // Ids outside 0 to 39 fall through with param_addr never assigned by this method.
            default:
                break;
        }

        // Ids 10 to 39 and unmatched ids end here with one frame for the chosen address.
        return Tlv_Param_Request_Msg_Encode(tlv_reference, tlv_param_request_t_data);
    }

    public  static byte[] Tlv_Param_Request_Msg_Encode(Single_Tlv_Message_Typedef.ByReference tlv_message_data,
                                                       tlv_param_request_t.ByReference tlv_param_request_t_data)

    {

        // Also used by the int overload above, once per board for ids 0 to 9, each time with the
        // same message structure.
        CLibrary.INSTANCE.Tlv_Param_Request_Msg_Encode(tlv_message_data, tlv_param_request_t_data);

        return packed(tlv_message_data);
    }

    public  static byte[] Tlv_Param_Value_Msg_Encode(Single_Tlv_Message_Typedef.ByReference tlv_message_data,
                                                     tlv_param_value_t.ByReference tlv_param_value_data)

    {

        CLibrary.INSTANCE.Tlv_Param_Value_Msg_Encode(tlv_message_data, tlv_param_value_data);

        return packed(tlv_message_data);
    }



    public  static byte[] Tlv_String_Param_Set_Msg_Encode(Single_Tlv_Message_Typedef.ByReference tlv_message_data,
                                                     tlv_string_param_set_t.ByReference tlv_string_param_set_t_data)

    {

        // String parameter messages use the same wrapper pattern, so the payload length written in
        // the frame is whatever length the structure holds after the native call.
        CLibrary.INSTANCE.Tlv_String_Param_Set_Msg_Encode(tlv_message_data, tlv_string_param_set_t_data);

        return packed(tlv_message_data);
    }


    public  static byte[] Tlv_String_Param_Request_Msg_Encode(Single_Tlv_Message_Typedef.ByReference tlv_message_data,
                                                     tlv_string_param_request_t.ByReference tlv_string_param_request_t_data)

    {

        CLibrary.INSTANCE.Tlv_String_Param_Request_Msg_Encode(tlv_message_data, tlv_string_param_request_t_data);

        return packed(tlv_message_data);
    }


    public  static byte[] Tlv_String_Param_Value_Msg_Encode(Single_Tlv_Message_Typedef.ByReference tlv_message_data,
                                                     tlv_string_param_value_t.ByReference tlv_string_param_value_t_data)

    {

        CLibrary.INSTANCE.Tlv_String_Param_Value_Msg_Encode(tlv_message_data, tlv_string_param_value_t_data);

        return packed(tlv_message_data);
    }


    public  static byte[] Tlv_Ymodem_Soh_Msg_Encode(Single_Tlv_Message_Typedef.ByReference tlv_message_data,
                                                 tlv_ymodem_soh_t.ByReference tlv_ymodem_soh_t_data)

    {

        // The Ymodem encoders return one frame per call. Joining frames into a single buffer, as
        // combinationByte does, is up to the caller.
        CLibrary.INSTANCE.Tlv_Ymodem_Soh_Msg_Encode(tlv_message_data, tlv_ymodem_soh_t_data);

        return packed(tlv_message_data);
    }


    public  static byte[] Tlv_Ymodem_Stx_Msg_Encode(Single_Tlv_Message_Typedef.ByReference tlv_message_data,
                                                 tlv_ymodem_stx_t.ByReference tlv_ymodem_stx_t_data)

    {

        CLibrary.INSTANCE.Tlv_Ymodem_Stx_Msg_Encode(tlv_message_data, tlv_ymodem_stx_t_data);

        return packed(tlv_message_data);
    }


    public  static byte[] Tlv_Ymodem_Cmd_Msg_Encode(Single_Tlv_Message_Typedef.ByReference tlv_message_data,
                                                 tlv_ymodem_cmd_t.ByReference tlv_ymodem_cmd_t_data)

    {

        CLibrary.INSTANCE.Tlv_Ymodem_Cmd_Msg_Encode(tlv_message_data, tlv_ymodem_cmd_t_data);

        return packed(tlv_message_data);
    }



    public  static byte[] Tlv_Obtain_Info_Msg_Encode(Single_Tlv_Message_Typedef.ByReference tlv_message_data,
                                                    tlv_obtain_info_t.ByReference tlv_obtain_info_t_data)

    {

        // The obtain-info request and its ack are framed the same way; only the native routine and
        // data structure differ.
        CLibrary.INSTANCE.Tlv_Obtain_Info_Msg_Encode(tlv_message_data, tlv_obtain_info_t_data);

        return packed(tlv_message_data);
    }


    public  static byte[] Tlv_Obtain_Info_Ack_Msg_Encode(Single_Tlv_Message_Typedef.ByReference tlv_message_data,
                                                        tlv_obtain_info_ack_t.ByReference tlv_obtain_info_ack_t_data)

    {

        CLibrary.INSTANCE.Tlv_Obtain_Info_Ack_Msg_Encode(tlv_message_data, tlv_obtain_info_ack_t_data);

        return packed(tlv_message_data);
    }


    public  static byte[] Tlv_Upgrade_Req_Msg_Encode(Single_Tlv_Message_Typedef.ByReference tlv_message_data,
                                                         tlv_upgrade_req_t.ByReference tlv_upgrade_req_t_data)

    {

        // The upgrade encoders from here to the end each return one packed frame and keep no state
        // between calls, apart from the shared msgBytes field that packed reassigns.
        CLibrary.INSTANCE.Tlv_Upgrade_Req_Msg_Encode(tlv_message_data, tlv_upgrade_req_t_data);

        return packed(tlv_message_data);
    }


    public  static byte[] Tlv_Upgrade_Req_Ack_Msg_Encode(Single_Tlv_Message_Typedef.ByReference tlv_message_data,
                                                         tlv_upgrade_req_ack_t.ByReference tlv_upgrade_req_ack_t_data)

    {

        CLibrary.INSTANCE.Tlv_Upgrade_Req_Ack_Msg_Encode(tlv_message_data, tlv_upgrade_req_ack_t_data);

        return packed(tlv_message_data);
    }


    public  static byte[] Tlv_Upgrade_Info_Msg_Encode(Single_Tlv_Message_Typedef.ByReference tlv_message_data,
                                                        tlv_upgrade_info_t.ByReference tlv_upgrade_info_t_data)

    {

        CLibrary.INSTANCE.Tlv_Upgrade_Info_Msg_Encode(tlv_message_data, tlv_upgrade_info_t_data);

        return packed(tlv_message_data);
    }


    public  static byte[] Tlv_Upgrade_Info_Ack_Msg_Encode(Single_Tlv_Message_Typedef.ByReference tlv_message_data,
                                                            tlv_upgrade_info_ack_t.ByReference tlv_upgrade_info_ack_t_data)

    {

        CLibrary.INSTANCE.Tlv_Upgrade_Info_Ack_Msg_Encode(tlv_message_data, tlv_upgrade_info_ack_t_data);

        return packed(tlv_message_data);
    }


    public  static byte[] Tlv_Upgrade_Data_Pack_Msg_Encode(Single_Tlv_Message_Typedef.ByReference tlv_message_data,
                                                          tlv_upgrade_data_pack_t.ByReference tlv_upgrade_data_pack_t_data)

    {

        // Data pack frames carry their payload length in the two-byte header field, so only the
        // low 16 bits of that length are framed.
        CLibrary.INSTANCE.Tlv_Upgrade_Data_Pack_Msg_Encode(tlv_message_data, tlv_upgrade_data_pack_t_data);

        return packed(tlv_message_data);
    }


    public  static byte[] Tlv_Upgrade_Data_Pack_Ack_Msg_Encode(Single_Tlv_Message_Typedef.ByReference tlv_message_data,
                                                            tlv_upgrade_data_pack_ack_t.ByReference tlv_upgrade_data_pack_ack_t_data)

    {

        CLibrary.INSTANCE.Tlv_Upgrade_Data_Pack_Ack_Msg_Encode(tlv_message_data, tlv_upgrade_data_pack_ack_t_data);

        return packed(tlv_message_data);
    }


    public  static byte[] Tlv_Upgrade_Finish_Msg_Encode(Single_Tlv_Message_Typedef.ByReference tlv_message_data,
                                                              tlv_upgrade_finish_t.ByReference tlv_upgrade_finish_t_data)

    {

        // Last wrapper in the class. Like the others, it returns the frame produced by packed,
        // never the checksum variant.
        CLibrary.INSTANCE.Tlv_Upgrade_Finish_Msg_Encode(tlv_message_data, tlv_upgrade_finish_t_data);

        return packed(tlv_message_data);
    }

}
