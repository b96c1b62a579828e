/*
 * Stands in for the native single-TLV C library that CLibrary was bound to (its .so is not part
 * of the project). Written in Java from how the app calls it: the byte-at-a-time frame parser,
 * one encoder and decoder per message (payload = the structure's fields in getFieldOrder() order,
 * little-endian) and CRC-32.
 */
package com.belsavex.weifeng.bluetoothle.clibrary;

import com.belsavex.weifeng.bluetoothle.clibrary.single_tlv_frame.Single_Tlv_Message_Typedef;
import com.belsavex.weifeng.bluetoothle.clibrary.single_tlv_frame.Single_Tlv_Parse_Status_Typedef;
import com.belsavex.weifeng.bluetoothle.clibrary.single_tlv_message.*;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.zip.CRC32;

class SingleTlvLibrary implements CLibrary {
    private static final byte STX1 = (byte) 0x55, STX2 = (byte) 0xAA, EOT = (byte) 0xF0;
    // Parser states and results (the names CamCMD's Java copy of this parser uses).
    private static final byte IDLE = 0, GOT_STX1 = 1, GOT_STX2 = 2, GOT_MSGID = 3, GOT_LEN1 = 4,
            GOT_LEN2 = 5, GOT_PAYLOAD = 6, GOT_XOR = 7, GOT_EOT = 8;
    private static final byte NORMAL = 0, BAD_STX1 = 1, BAD_STX2 = 2, BAD_LEN = 3, BAD_XOR = 4,
            BAD_EOT = 5, SUCCESS = 6;

    @Override
    public int get_crc32(byte[] buf, int len) {
        CRC32 crc = new CRC32();
        crc.update(buf, 0, len);
        return (int) crc.getValue();
    }

    @Override
    public void Single_Tlv_Parse_Char(short c, Single_Tlv_Parse_Status_Typedef.ByReference status,
                                      Single_Tlv_Message_Typedef.ByReference msg) {
        byte b = (byte) c;
        status.parse_result = NORMAL;
        switch (status.parse_state) {
            case GOT_STX1:
                if (b == STX2) status.parse_state = GOT_STX2;
                else status.parse_result = BAD_STX2;
                break;
            case GOT_STX2:
                msg.msgid = b;
                Arrays.fill(msg.payload, (byte) 0);
                status.parse_state = GOT_MSGID;
                break;
            case GOT_MSGID:
                msg.length = (short) ((b & 0xff) << 8);
                status.parse_state = GOT_LEN1;
                break;
            case GOT_LEN1:
                msg.length = (short) (msg.length | (b & 0xff));
                status.payload_index = 0;
                if ((msg.length & 0xffff) > msg.payload.length) status.parse_result = BAD_LEN;
                else status.parse_state = msg.length == 0 ? GOT_PAYLOAD : GOT_LEN2;
                break;
            case GOT_LEN2:
                msg.payload[status.payload_index++] = b;
                if (status.payload_index == msg.length) status.parse_state = GOT_PAYLOAD;
                break;
            case GOT_PAYLOAD:
                msg.check = b;
                if (b == xor(msg)) status.parse_state = GOT_XOR;
                else status.parse_result = BAD_XOR;
                break;
            case GOT_XOR:
                if (b == EOT) {
                    status.parse_state = GOT_EOT;
                    status.parse_result = SUCCESS;
                } else {
                    status.parse_result = BAD_EOT;
                }
                break;
            default: // IDLE, or the byte after a whole frame
                if (b == STX1) status.parse_state = GOT_STX1;
                else status.parse_result = BAD_STX1;
                break;
        }
        if (status.parse_result != NORMAL && status.parse_result != SUCCESS) {
            // The frame is dropped; the byte that broke it may start the next one.
            status.parse_state = b == STX1 ? GOT_STX1 : IDLE;
        }
    }

    /** XOR of msgid, both length bytes and the payload (what MobileCmdPack.getCheckSum computes). */
    private static byte xor(Single_Tlv_Message_Typedef msg) {
        byte x = (byte) (msg.msgid ^ (msg.length >> 8) ^ msg.length);
        for (int i = 0; i < msg.length; i++) {
            x ^= msg.payload[i];
        }
        return x;
    }

    private static void encode(Single_Tlv_Message_Typedef msg, int msgid, Structure data) {
        ByteBuffer buf = ByteBuffer.wrap(msg.payload).order(ByteOrder.LITTLE_ENDIAN);
        try {
            for (String name : data.getFieldOrder()) {
                Object v = data.getClass().getField(name).get(data);
                if (v instanceof Byte) buf.put((Byte) v);
                else if (v instanceof Short) buf.putShort((Short) v);
                else if (v instanceof Integer) buf.putInt((Integer) v);
                else if (v instanceof Float) buf.putFloat((Float) v);
                else buf.put((byte[]) v);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        msg.msgid = (byte) msgid;
        msg.length = (short) buf.position();
        msg.check = xor(msg);
    }

    /** Fills the fields in order while the payload lasts; an array takes what is left of it. */
    private static void decode(Single_Tlv_Message_Typedef msg, Structure data) {
        ByteBuffer buf = ByteBuffer.wrap(msg.payload, 0, msg.length & 0xffff).order(ByteOrder.LITTLE_ENDIAN);
        try {
            for (String name : data.getFieldOrder()) {
                Field f = data.getClass().getField(name);
                Class<?> t = f.getType();
                int size = t == byte.class ? 1 : t == short.class ? 2 : t == byte[].class ? 0 : 4;
                if (buf.remaining() < size) return;
                if (t == byte.class) f.setByte(data, buf.get());
                else if (t == short.class) f.setShort(data, buf.getShort());
                else if (t == int.class) f.setInt(data, buf.getInt());
                else if (t == float.class) f.setFloat(data, buf.getFloat());
                else {
                    byte[] a = (byte[]) f.get(data);
                    Arrays.fill(a, (byte) 0);
                    buf.get(a, 0, Math.min(a.length, buf.remaining()));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // Encoders; the msgid of each message is given here.
    @Override
    public void Tlv_Torque_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_torque_t.ByReference data) { encode(msg, 0x00, data); }
    @Override
    public void Tlv_Ctrl_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_ctrl_t.ByReference data) { encode(msg, 0x01, data); }
    @Override
    public void Tlv_App_Ctrl_Data_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_app_ctrl_data_t.ByReference data) { encode(msg, 0x02, data); }
    @Override
    public void Tlv_App_Gimbal_Fdb_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_app_gimbal_fdb_t.ByReference data) { encode(msg, 0x03, data); }
    @Override
    public void Tlv_Address_Set_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_address_set_t.ByReference data) { encode(msg, 0x04, data); }
    @Override
    public void Tlv_Cal_Sensor_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_cal_sensor_t.ByReference data) { encode(msg, 0x06, data); }
    @Override
    public void Tlv_Cal_Sensor_Ack_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_cal_sensor_ack_t.ByReference data) { encode(msg, 0x07, data); }
    @Override
    public void Tlv_Cal_Motor_Elec_Zero_Pos_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_cal_motor_elec_zero_pos_t.ByReference data) { encode(msg, 0x08, data); }
    @Override
    public void Tlv_Cal_Motor_Torque_Dir_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_cal_motor_torque_dir_t.ByReference data) { encode(msg, 0x09, data); }
    @Override
    public void Tlv_Cmd_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_cmd_t.ByReference data) { encode(msg, 0x0A, data); }
    @Override
    public void Tlv_Cmd_Ack_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_cmd_ack_t.ByReference data) { encode(msg, 0x0B, data); }
    @Override
    public void Tlv_Key_Joy_Data_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_key_joy_data_t.ByReference data) { encode(msg, 0x0C, data); }
    @Override
    public void Tlv_Imu_Data_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_imu_data_t.ByReference data) { encode(msg, 0x0D, data); }
    @Override
    public void Tlv_Param_Set_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_param_set_t.ByReference data) { encode(msg, 0x0E, data); }
    @Override
    public void Tlv_Param_Request_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_param_request_t.ByReference data) { encode(msg, 0x0F, data); }
    @Override
    public void Tlv_Param_Value_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_param_value_t.ByReference data) { encode(msg, 0x10, data); }
    @Override
    public void Tlv_String_Param_Set_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_string_param_set_t.ByReference data) { encode(msg, 0x11, data); }
    @Override
    public void Tlv_String_Param_Request_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_string_param_request_t.ByReference data) { encode(msg, 0x12, data); }
    @Override
    public void Tlv_String_Param_Value_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_string_param_value_t.ByReference data) { encode(msg, 0x13, data); }
    @Override
    public void Tlv_Ymodem_Soh_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_ymodem_soh_t.ByReference data) { encode(msg, 0x14, data); }
    @Override
    public void Tlv_Ymodem_Stx_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_ymodem_stx_t.ByReference data) { encode(msg, 0x15, data); }
    @Override
    public void Tlv_Ymodem_Cmd_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_ymodem_cmd_t.ByReference data) { encode(msg, 0x16, data); }
    @Override
    public void Tlv_Obtain_Info_Ack_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_obtain_info_ack_t.ByReference data) { encode(msg, 0x17, data); }
    @Override
    public void Tlv_Obtain_Info_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_obtain_info_t.ByReference data) { encode(msg, 0x18, data); }
    @Override
    public void Tlv_Upgrade_Req_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_upgrade_req_t.ByReference data) { encode(msg, 0xF7, data); }
    @Override
    public void Tlv_Upgrade_Info_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_upgrade_info_t.ByReference data) { encode(msg, 0xF8, data); }
    @Override
    public void Tlv_Upgrade_Data_Pack_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_upgrade_data_pack_t.ByReference data) { encode(msg, 0xF9, data); }
    @Override
    public void Tlv_Upgrade_Req_Ack_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_upgrade_req_ack_t.ByReference data) { encode(msg, 0xFB, data); }
    @Override
    public void Tlv_Upgrade_Info_Ack_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_upgrade_info_ack_t.ByReference data) { encode(msg, 0xFC, data); }
    @Override
    public void Tlv_Upgrade_Data_Pack_Ack_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_upgrade_data_pack_ack_t.ByReference data) { encode(msg, 0xFD, data); }
    @Override
    public void Tlv_Upgrade_Finish_Msg_Encode(Single_Tlv_Message_Typedef.ByReference msg, tlv_upgrade_finish_t.ByReference data) { encode(msg, 0xFE, data); }

    // Decoders.
    @Override
    public void Tlv_App_Gimbal_Fdb_Msg_Decode(Single_Tlv_Message_Typedef.ByReference msg, tlv_app_gimbal_fdb_t.ByReference data) { decode(msg, data); }
    @Override
    public void Tlv_Cal_Sensor_Ack_Msg_Decode(Single_Tlv_Message_Typedef.ByReference msg, tlv_cal_sensor_ack_t.ByReference data) { decode(msg, data); }
    @Override
    public void Tlv_Param_Value_Msg_Decode(Single_Tlv_Message_Typedef.ByReference msg, tlv_param_value_t.ByReference data) { decode(msg, data); }
    @Override
    public void Tlv_String_Param_Value_Msg_Decode(Single_Tlv_Message_Typedef.ByReference msg, tlv_string_param_value_t.ByReference data) { decode(msg, data); }
    @Override
    public void Tlv_Ymodem_Cmd_Msg_Decode(Single_Tlv_Message_Typedef.ByReference msg, tlv_ymodem_cmd_t.ByReference data) { decode(msg, data); }
    @Override
    public void Tlv_Upgrade_Req_Ack_Msg_Decode(Single_Tlv_Message_Typedef.ByReference msg, tlv_upgrade_req_ack_t.ByReference data) { decode(msg, data); }
    @Override
    public void Tlv_Upgrade_Info_Ack_Msg_Decode(Single_Tlv_Message_Typedef.ByReference msg, tlv_upgrade_info_ack_t.ByReference data) { decode(msg, data); }
    @Override
    public void Tlv_Upgrade_Data_Pack_Ack_Msg_Decode(Single_Tlv_Message_Typedef.ByReference msg, tlv_upgrade_data_pack_ack_t.ByReference data) { decode(msg, data); }
    @Override
    public void Tlv_Upgrade_Finish_Msg_Decode(Single_Tlv_Message_Typedef.ByReference msg, tlv_upgrade_finish_t.ByReference data) {
        decode(msg, data);
    }
}
