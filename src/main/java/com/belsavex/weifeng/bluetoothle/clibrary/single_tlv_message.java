/*
 * Defines the payload layouts of the single-TLV messages as plain Java structures. Each non-empty
 * structure lists its fields in getFieldOrder(), and the encoders and decoders lay the fields out
 * byte by byte in that order. Field widths follow the Java type: byte takes 1, short 2, int and
 * float 4, and arrays their declared length. Every structure has a ByReference subclass, which is
 * the type the CLibrary methods take. The only shared state is the single control structure that
 * tlv_app_ctrl_data_t hands out.
 */
package com.belsavex.weifeng.bluetoothle.clibrary;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Message structures carried in a single-TLV frame's payload. getFieldOrder() is the wire order;
 * multi-byte fields are little-endian and arrays go as their full length. Structures that no
 * caller fills or reads have no fields (an empty payload).
 */
public class single_tlv_message {

    /**
     * Base of every message structure. Its empty field order gives an empty payload to any
     * subclass that does not override it.
     */
    public static class Structure {
        protected List<String> getFieldOrder() {
            return Collections.emptyList();
        }
    }

    public static class tlv_torque_t extends Structure {
        public static class ByReference extends tlv_torque_t {
        }
    }

    public static class tlv_ctrl_t extends Structure {
        public static class ByReference extends tlv_ctrl_t {
        }
    }

    /**
     * Wire layout is app_action, then yaw_spd, then pitch_spd: five bytes in all.
     */
    public static class tlv_app_ctrl_data_t extends Structure {
        /**
         * Held as a ByReference so it can go straight to Tlv_App_Ctrl_Data_Msg_Encode. Every
         * getInstance caller gets this same object and sees the others' writes.
         */
        private static ByReference instance;
        public byte app_action;
        public short yaw_spd;
        public short pitch_spd;

        /** One shared control structure for the controller screen. */
        public static synchronized ByReference getInstance() {
            // Created on first use. Being synchronized on the class keeps concurrent first calls
            // to a single instance.
            if (instance == null) {
                instance = new ByReference();
            }
            return instance;
        }

        /**
         * Only app_action has a setter; the two speeds are written through their public fields.
         */
        public void setApp_action(byte app_action) {
            this.app_action = app_action;
        }

        protected List<String> getFieldOrder() {
            return Arrays.asList("app_action", "yaw_spd", "pitch_spd");
        }

        public static class ByReference extends tlv_app_ctrl_data_t {
        }
    }

    /**
     * Three one-byte modes, filled by Tlv_App_Gimbal_Fdb_Msg_Decode. The getters return them
     * unchanged.
     */
    public static class tlv_app_gimbal_fdb_t extends Structure {
        public byte power_mode;
        public byte work_mode;
        public byte view_mode;

        public byte getPowerMode() {
            return power_mode;
        }

        public byte getWorkMode() {
            return work_mode;
        }

        public byte getViewMode() {
            return view_mode;
        }

        protected List<String> getFieldOrder() {
            return Arrays.asList("power_mode", "work_mode", "view_mode");
        }

        public static class ByReference extends tlv_app_gimbal_fdb_t {
        }
    }

    public static class tlv_address_set_t extends Structure {
        public static class ByReference extends tlv_address_set_t {
        }
    }

    /**
     * Two bytes: the sensor, then the step field setp.
     */
    public static class tlv_cal_sensor_t extends Structure {
        public byte sensor;
        public byte setp;

        protected List<String> getFieldOrder() {
            return Arrays.asList("sensor", "setp");
        }

        public static class ByReference extends tlv_cal_sensor_t {
        }
    }

    public static class tlv_cal_motor_elec_zero_pos_t extends Structure {
        public static class ByReference extends tlv_cal_motor_elec_zero_pos_t {
        }
    }

    public static class tlv_cal_motor_torque_dir_t extends Structure {
        public static class ByReference extends tlv_cal_motor_torque_dir_t {
        }
    }

    /**
     * Three bytes: the same first two as the request, followed by result.
     */
    public static class tlv_cal_sensor_ack_t extends Structure {
        public byte sensor;
        public byte setp;
        public byte result;

        protected List<String> getFieldOrder() {
            return Arrays.asList("sensor", "setp", "result");
        }

        public static class ByReference extends tlv_cal_sensor_ack_t {
        }
    }

    /**
     * Two bytes: addr, then cmd.
     */
    public static class tlv_cmd_t extends Structure {
        public byte addr;
        public byte cmd;

        protected List<String> getFieldOrder() {
            return Arrays.asList("addr", "cmd");
        }

        public static class ByReference extends tlv_cmd_t {
        }
    }

    public static class tlv_cmd_ack_t extends Structure {
        public static class ByReference extends tlv_cmd_ack_t {
        }
    }

    public static class tlv_key_joy_data_t extends Structure {
        public static class ByReference extends tlv_key_joy_data_t {
        }
    }

    public static class tlv_imu_data_t extends Structure {
        public static class ByReference extends tlv_imu_data_t {
        }
    }

    /**
     * Seven bytes: addr, a two-byte id and a four-byte float value. The reply, tlv_param_value_t,
     * has the same layout.
     */
    public static class tlv_param_set_t extends Structure {
        public byte param_addr;
        public short param_id;
        public float param_value;

        protected List<String> getFieldOrder() {
            return Arrays.asList("param_addr", "param_id", "param_value");
        }

        public static class ByReference extends tlv_param_set_t {
        }
    }

    /**
     * Three bytes: addr, then a two-byte id.
     */
    public static class tlv_param_request_t extends Structure {
        public byte param_addr;
        public short param_id;

        protected List<String> getFieldOrder() {
            return Arrays.asList("param_addr", "param_id");
        }

        public static class ByReference extends tlv_param_request_t {
        }
    }

    public static class tlv_param_value_t extends Structure {
        public byte param_addr;
        public short param_id;
        public float param_value;

        protected List<String> getFieldOrder() {
            return Arrays.asList("param_addr", "param_id", "param_value");
        }

        public static class ByReference extends tlv_param_value_t {
        }
    }

    public static class tlv_string_param_set_t extends Structure {
        public static class ByReference extends tlv_string_param_set_t {
        }
    }

    public static class tlv_string_param_request_t extends Structure {
        public byte param_addr;
        public short param_id;

        protected List<String> getFieldOrder() {
            return Arrays.asList("param_addr", "param_id");
        }

        public static class ByReference extends tlv_string_param_request_t {
        }
    }

    /**
     * Thirty-five bytes: addr, a two-byte id, then all 32 text bytes, even when the value is
     * short.
     */
    public static class tlv_string_param_value_t extends Structure {
        public byte param_addr;
        public short param_id;
        /** Text, zero-padded. */
        public byte[] param_value = new byte[32];

        /** The text up to its first zero byte. */
        public String getParamValueString() {
            // Scans for the first zero byte. Bytes 'a', 'b', 'c', 0 give "abc", a leading zero
            // gives an empty string, and 32 nonzero bytes give all 32 decoded as UTF-8.
            int end = 0;
            while (end < param_value.length && param_value[end] != 0) {
                end++;
            }
            return new String(param_value, 0, end, StandardCharsets.UTF_8);
        }

        protected List<String> getFieldOrder() {
            return Arrays.asList("param_addr", "param_id", "param_value");
        }

        public static class ByReference extends tlv_string_param_value_t {
        }
    }

    /**
     * 132 bytes: a two-byte addr, seq, complement_seq, then the 128-byte block.
     */
    public static class tlv_ymodem_soh_t extends Structure {
        public short addr;
        public byte seq;
        /**
         * By YModem convention this is the ones' complement of seq, so seq 1 pairs with 0xFE.
         */
        public byte complement_seq;
        public byte[] data = new byte[128];

        protected List<String> getFieldOrder() {
            return Arrays.asList("addr", "seq", "complement_seq", "data");
        }

        public static class ByReference extends tlv_ymodem_soh_t {
        }
    }

    /**
     * 1028 bytes, the largest payload here; it fits within the frame's 1100-byte payload buffer.
     */
    public static class tlv_ymodem_stx_t extends Structure {
        public short addr;
        public byte seq;
        public byte complement_seq;
        public byte[] data = new byte[1024];

        protected List<String> getFieldOrder() {
            return Arrays.asList("addr", "seq", "complement_seq", "data");
        }

        public static class ByReference extends tlv_ymodem_stx_t {
        }
    }

    /**
     * Three bytes: a two-byte addr, then cmd.
     */
    public static class tlv_ymodem_cmd_t extends Structure {
        public short addr;
        public byte cmd;

        protected List<String> getFieldOrder() {
            return Arrays.asList("addr", "cmd");
        }

        public static class ByReference extends tlv_ymodem_cmd_t {
        }
    }

    /**
     * One byte: the address of the board to query.
     */
    public static class tlv_obtain_info_t extends Structure {
        public byte addr;

        protected List<String> getFieldOrder() {
            return Arrays.asList("addr");
        }

        public static class ByReference extends tlv_obtain_info_t {
        }
    }

    /** Screens read this one's payload raw: [0] addr, [1..4] sw, [5..8] hw, [9..20] serial. */
    public static class tlv_obtain_info_ack_t extends Structure {
        /**
         * 21 bytes in all (1 + 4 + 4 + 12), which is why the raw offsets end at 20.
         */
        public byte addr;
        public int sw_ver;
        public int hw_ver;
        public byte[] sn = new byte[12];

        protected List<String> getFieldOrder() {
            return Arrays.asList("addr", "sw_ver", "hw_ver", "sn");
        }

        public static class ByReference extends tlv_obtain_info_ack_t {
        }
    }

    public static class tlv_upgrade_req_t extends Structure {
        public byte addr;

        protected List<String> getFieldOrder() {
            return Arrays.asList("addr");
        }

        public static class ByReference extends tlv_upgrade_req_t {
        }
    }

    /**
     * Nine bytes: addr, then the board's software and hardware versions as four-byte ints.
     */
    public static class tlv_upgrade_req_ack_t extends Structure {
        public byte addr;
        public int sw_ver;
        public int hw_ver;

        protected List<String> getFieldOrder() {
            return Arrays.asList("addr", "sw_ver", "hw_ver");
        }

        public static class ByReference extends tlv_upgrade_req_ack_t {
        }
    }

    /**
     * Thirteen bytes: addr, then software version, hardware version and image length, the same
     * three values a firmware file's header holds.
     */
    public static class tlv_upgrade_info_t extends Structure {
        public byte addr;
        public int sw_ver;
        public int hw_ver;
        public int fw_len;

        protected List<String> getFieldOrder() {
            return Arrays.asList("addr", "sw_ver", "hw_ver", "fw_len");
        }

        public static class ByReference extends tlv_upgrade_info_t {
        }
    }

    /**
     * Two bytes: addr, then ack.
     */
    public static class tlv_upgrade_info_ack_t extends Structure {
        public byte addr;
        public byte ack;

        protected List<String> getFieldOrder() {
            return Arrays.asList("addr", "ack");
        }

        public static class ByReference extends tlv_upgrade_info_ack_t {
        }
    }

    /**
     * 35 bytes: addr, a two-byte chunk index and 32 data bytes. Chunk i covers image bytes 32*i to
     * 32*i+31, so index 3 carries bytes 96 to 127.
     */
    public static class tlv_upgrade_data_pack_t extends Structure {
        public byte addr;
        public short index;
        public byte[] data = new byte[32];

        protected List<String> getFieldOrder() {
            return Arrays.asList("addr", "index", "data");
        }

        public static class ByReference extends tlv_upgrade_data_pack_t {
        }
    }

    /** index is the next chunk the board asks for (payload [1] low, [2] high). */
    public static class tlv_upgrade_data_pack_ack_t extends Structure {
        public byte addr;
        /**
         * For example, payload bytes 0x05 and 0x01 after addr decode to index 0x0105, which is
         * 261.
         */
        public short index;

        protected List<String> getFieldOrder() {
            return Arrays.asList("addr", "index");
        }

        public static class ByReference extends tlv_upgrade_data_pack_ack_t {
        }
    }

    /**
     * Two bytes: addr, then result.
     */
    public static class tlv_upgrade_finish_t extends Structure {
        public byte addr;
        public byte result;

        protected List<String> getFieldOrder() {
            return Arrays.asList("addr", "result");
        }

        public static class ByReference extends tlv_upgrade_finish_t {
        }
    }
}
