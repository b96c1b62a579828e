/*
 * Decodes device frames one byte at a time with a static state machine. A frame is 0xAA 0xCC, a
 * command byte, a two-byte big-endian length, the payload, one checksum byte checked against the
 * low byte of the native get_crc32, and one trailing byte. All parse state is held in static
 * fields shared by every caller, so bytes must go through the synchronized Cam_Parse_Byte in
 * arrival order. Any bad byte discards the partial frame and starts over with a fresh
 * CmdParseBean. CMD_ID lists the command codes.
 */
package com.belsavex.weifeng.bluetoothle.bean;

import com.belsavex.weifeng.bluetoothle.clibrary.CLibrary;

public class CamCMD {

    /**
     * These are bytes so that == against a received byte works: (byte) 0xAA is -86, the same value
     * a received 0xAA holds, while the int 0xAA (170) never equals a sign-extended byte.
     */
    public static final byte ACK_HEAD1 = (byte) 0xAA;
    public static final byte ACK_HEAD2 = (byte) 0xCC;

    public static final int CMD_HEAD1 = 0xAA;
    public static final int CMD_HEAD2 = 0xBB;


    private static final String TAG = "CamCmd";

    /**
     * Shared parse state: the current step, the last result, how many frame bytes have been
     * accepted, the frame being built, and the next write position in its buf. count is zeroed
     * when the command byte arrives, before any write into buf.
     */
    private static byte parse_state = 0;
    private static byte parse_result = 0;
    private static short payload_index = 0;
    private static CmdParseBean cmdParseBean = new CmdParseBean();
    private static int count = 0;

    /**
     * Byte positions within a frame: header at 0 and 1, command at 2, length at 3 and 4, payload
     * from 5. The CRC offset equals the data offset because it is always used with len added: the
     * checksum sits at len + 5, e.g. index 9 for a 4-byte payload.
     */
    public static final short SINGLE_TLV_STX1_OFFSET = 0;
    public static final short SINGLE_TLV_STX2_OFFSET = SINGLE_TLV_STX1_OFFSET + 1;
    public static final short SINGLE_TLV_MSGID_OFFSET = SINGLE_TLV_STX2_OFFSET + 1;
    public static final short SINGLE_TLV_LEN1_OFFSET = SINGLE_TLV_MSGID_OFFSET + 1;
    public static final short SINGLE_TLV_LEN2_OFFSET = SINGLE_TLV_LEN1_OFFSET + 1;
    public static final short SINGLE_TLV_DATA_OFFSET = SINGLE_TLV_LEN2_OFFSET + 1;
    public static final short SINGLE_TLV_CRC_OFFSET = SINGLE_TLV_DATA_OFFSET;

    public static final int GUI_USER = 0;
    public static final int GUI_INNER = GUI_USER + 1;

    /**
     * The parser's buf-capacity test is tighter than this bound: len + 3 must fit in the 300-byte
     * buf, so 297 is the largest length accepted.
     */
    public static final int MAX_LEN = 300;

    public static final int BLOCK_COUNT = 256;


    /**
     * Byte constants rather than an enum, so they can be case labels in a switch on the byte
     * parse_state. GOT_LEN2 is the payload-reading step, GOT_XOR waits for the trailing byte, and
     * GOT_EOT follows a completed frame.
     */
    public interface Parse_State_Enum {
        byte SINGLE_TLV_PARSE_STATE_IDLE = 0;
        byte SINGLE_TLV_PARSE_STATE_GOT_STX1 = 1;
        byte SINGLE_TLV_PARSE_STATE_GOT_STX2 = 2;
        byte SINGLE_TLV_PARSE_STATE_GOT_MSGID = 3;
        byte SINGLE_TLV_PARSE_STATE_GOT_LEN1 = 4;
        byte SINGLE_TLV_PARSE_STATE_GOT_LEN2 = 5;
        byte SINGLE_TLV_PARSE_STATE_GOT_PAYLOAD = 6;
        byte SINGLE_TLV_PARSE_STATE_GOT_XOR = 7;
        byte SINGLE_TLV_PARSE_STATE_GOT_EOT = 8;
    }

    /**
     * NORMAL means the byte was taken and the frame is not yet complete; SUCCESS marks the byte
     * that completed a frame; any other value makes the parser drop the partial frame.
     */
    public interface Parse_Result_Enum {
        byte SINGLE_TLV_PARSE_RESULT_NORMAL = 0;
        byte SINGLE_TLV_PARSE_RESULT_BAD_STX1 = 1;
        byte SINGLE_TLV_PARSE_RESULT_BAD_STX2 = 2;
        byte SINGLE_TLV_PARSE_RESULT_BAD_LEN = 3;
        byte SINGLE_TLV_PARSE_RESULT_BAD_XOR = 4;
        byte SINGLE_TLV_PARSE_RESULT_BAD_EOT = 5;
        byte SINGLE_TLV_PARSE_RESULT_SUCCESS = 6;
    }

    /**
     * Feeds one received byte into the parser and leaves the outcome in parse_result. A byte that
     * causes an error is dropped, not rechecked as a new header: in AA AA CC the second AA fails
     * STX2, and the CC then fails STX1.
     */
    public static synchronized void Cam_Parse_Byte(byte cmd_byte) {
        parse_result = Parse_Result_Enum.SINGLE_TLV_PARSE_RESULT_NORMAL;
        switch (parse_state) {
            case Parse_State_Enum.SINGLE_TLV_PARSE_STATE_IDLE:
            case Parse_State_Enum.SINGLE_TLV_PARSE_STATE_GOT_EOT:
                payload_index = 0;
                parse_result = Parse_Result_Enum.SINGLE_TLV_PARSE_RESULT_NORMAL;
                parse_state = Parse_State_Enum.SINGLE_TLV_PARSE_STATE_IDLE;
                // Each byte seen while idle, and the first byte after a completed frame, starts
                // over with a fresh bean, so no field from an earlier frame carries into the next.
                init_Message();

                if (ACK_HEAD1 == cmd_byte) {
                    ++payload_index;
                    parse_state = Parse_State_Enum.SINGLE_TLV_PARSE_STATE_GOT_STX1;
                } else
                    parse_result = Parse_Result_Enum.SINGLE_TLV_PARSE_RESULT_BAD_STX1;
                break;

            case Parse_State_Enum.SINGLE_TLV_PARSE_STATE_GOT_STX1:
                if (ACK_HEAD2 == cmd_byte) {
                    ++payload_index;
                    parse_state = Parse_State_Enum.SINGLE_TLV_PARSE_STATE_GOT_STX2;
                } else
                    parse_result = Parse_Result_Enum.SINGLE_TLV_PARSE_RESULT_BAD_STX2;
                break;

            case Parse_State_Enum.SINGLE_TLV_PARSE_STATE_GOT_STX2:

                // The command byte is stored without any range check. Because count restarts here,
                // buf holds only the bytes from the length field onward.
                cmdParseBean.cmd = cmd_byte;
                ++payload_index;
                count = 0;
                parse_state = Parse_State_Enum.SINGLE_TLV_PARSE_STATE_GOT_MSGID;
                break;

            case Parse_State_Enum.SINGLE_TLV_PARSE_STATE_GOT_MSGID:
                // high byte of the payload length
                cmdParseBean.len = (short) ((cmd_byte << 8) | cmdParseBean.len);
                ++payload_index;
                cmdParseBean.buf[count++] = cmd_byte;
                parse_state = Parse_State_Enum.SINGLE_TLV_PARSE_STATE_GOT_LEN1;
                break;

            case Parse_State_Enum.SINGLE_TLV_PARSE_STATE_GOT_LEN1:
                // low byte of the payload length
                cmdParseBean.len |= cmd_byte & 0xff;
                // A zero length skips payload collection, goes straight to the checksum step and
                // leaves payload null. Otherwise lengths 1 to 297 pass: bytes 01 29 give 297 and
                // are accepted, while 01 2A give 298 and fail, because 298 + 3 exceeds the
                // 300-byte buf.
                if (cmdParseBean.len == 0) {
                    ++payload_index;
                    parse_state = Parse_State_Enum.SINGLE_TLV_PARSE_STATE_GOT_LEN2;
                    parse_state = Parse_State_Enum.SINGLE_TLV_PARSE_STATE_GOT_PAYLOAD;
                    cmdParseBean.buf[count++] = cmd_byte;
                } else if (cmdParseBean.len > MAX_LEN || cmdParseBean.len <= 0
                        || cmdParseBean.len + SINGLE_TLV_CRC_OFFSET - SINGLE_TLV_MSGID_OFFSET > cmdParseBean.buf.length) {
                    parse_result = Parse_Result_Enum.SINGLE_TLV_PARSE_RESULT_BAD_LEN;
                } else {
                    ++payload_index;
                    parse_state = Parse_State_Enum.SINGLE_TLV_PARSE_STATE_GOT_LEN2;
                    cmdParseBean.buf[count++] = cmd_byte;
                }
                break;

            case Parse_State_Enum.SINGLE_TLV_PARSE_STATE_GOT_LEN2:

                // payload_index is 5 only at the first payload byte, so the array is sized from
                // len once per frame.
                if ((payload_index - SINGLE_TLV_DATA_OFFSET) == 0) {
                    if (cmdParseBean.len > 0)
                        cmdParseBean.payload = new byte[cmdParseBean.len];

                }

                cmdParseBean.payload[payload_index - SINGLE_TLV_DATA_OFFSET] = cmd_byte;
                ++payload_index;
                cmdParseBean.buf[count++] = cmd_byte;

                // For len 4, payload bytes arrive at indices 5 to 8. After the fourth byte,
                // payload_index is 9 = 4 + 5, and the next byte is treated as the checksum.
                if (payload_index == cmdParseBean.len + SINGLE_TLV_DATA_OFFSET) {
                    parse_state = Parse_State_Enum.SINGLE_TLV_PARSE_STATE_GOT_PAYLOAD;
                }
                break;

            case Parse_State_Enum.SINGLE_TLV_PARSE_STATE_GOT_PAYLOAD:
                byte crc_val;

                // Only the low byte of get_crc32 over the command and the len + 2 length and
                // payload bytes of buf is compared with this byte. Example: len 4 hashes 7 bytes.
                cmdParseBean.buf[count++] = cmd_byte;

                // Storing the checksum byte in buf first does not change the hash, because the
                // copy takes len + 2 bytes from buf and stops just before buf[len + 2].
                byte[] crc_bytes = new byte[cmdParseBean.len + SINGLE_TLV_CRC_OFFSET - SINGLE_TLV_MSGID_OFFSET];
                crc_bytes[0] = cmdParseBean.cmd;
                System.arraycopy(cmdParseBean.buf, 0, crc_bytes, 1, cmdParseBean.len + SINGLE_TLV_CRC_OFFSET - SINGLE_TLV_LEN1_OFFSET);

                crc_val = (byte) (CLibrary.INSTANCE.get_crc32(crc_bytes, cmdParseBean.len + SINGLE_TLV_CRC_OFFSET - SINGLE_TLV_MSGID_OFFSET) & 0xff);

                // crc_val is cast to byte after masking, so both sides are signed and a 0xF0
                // checksum compares as -16 on each side.
                if (cmd_byte == crc_val) {
                    ++payload_index;
                    parse_state = Parse_State_Enum.SINGLE_TLV_PARSE_STATE_GOT_XOR;
                } else
                    parse_result = Parse_Result_Enum.SINGLE_TLV_PARSE_RESULT_BAD_XOR;
                break;

            case Parse_State_Enum.SINGLE_TLV_PARSE_STATE_GOT_XOR:
                // The byte after the checksum is counted, but its value is never checked, so any
                // value completes the frame.
                ++payload_index;
                parse_state = Parse_State_Enum.SINGLE_TLV_PARSE_STATE_GOT_EOT;
                parse_result = Parse_Result_Enum.SINGLE_TLV_PARSE_RESULT_SUCCESS;
                break;

        }

        // Any error result resets the position, state and bean, which discards the partial frame.
        // NORMAL and SUCCESS leave the state as it is.
        if (parse_result != Parse_Result_Enum.SINGLE_TLV_PARSE_RESULT_NORMAL
                && Parse_Result_Enum.SINGLE_TLV_PARSE_RESULT_SUCCESS != parse_result) {
            payload_index = 0;
            parse_state = Parse_State_Enum.SINGLE_TLV_PARSE_STATE_IDLE;
            parse_result = Parse_Result_Enum.SINGLE_TLV_PARSE_RESULT_NORMAL;
            init_Message();
        }
    }

    /**
     * Gives the parser a new bean with len 0, count 0, a null payload and a zeroed buf.
     */
    private static void init_Message() {
        cmdParseBean = null;
        cmdParseBean = new CmdParseBean();
    }


    /**
     * The hex digits in each name equal its value, the same number SingleCamMessage.getCmd reads
     * from a message class name.
     */
    public static class CMD_ID {
        public static final byte CMD_00_CONNECT = 0x00;// 连接命令代码
        public static final byte CMD_01_PID_SPEED_P = 0x01;// 速度环PID P值
        public static final byte CMD_02_FOLLOW = 0x02;// 跟随实时数据
        public static final byte CMD_03_PID_SPEED_D = 0x03;// 速度环PID D值
        public static final byte CMD_04_PID_SPEED_F = 0x04;// 速度环PID F值
        public static final byte CMD_05_PID_SPEED_IMAX = 0x05;// 速度环PID 积分模糊截止值
        public static final byte CMD_06_PID_ANGLE_P = 0x06;// 角度环PID P值
        public static final byte CMD_07_PARAMS = 0x07;// 参数
        public static final byte CMD_08_PID_ANGLE_D = 0x08;// 角度环PID D值
        public static final byte CMD_09_PID_ANGLE_F = 0x09;// 角度环PID F值
        public static final byte CMD_0A_PID_ANGLE_IMAX = 0x0A;// 角度环PID 积分模糊截止值
        public static final byte CMD_0B_IMU_MONITOR = 0x0B;// 传感器数据监测
        public static final byte CMD_0C_FOLLOW_ENABLE = 0x0C;// 跟随使能
        public static final byte CMD_0D_FOLLOW_SPEED = 0x0D;// 跟随速度
        public static final byte CMD_0E_EXT_CTRL_ENABLE = 0x0E;// 外部控制使能
        public static final byte CMD_0F_EXT_CTRL_SPEED = 0x0F;// 外部控制速度
        public static final byte CMD_10_END_POINT_MIN = 0x10;// 末点 最小值
        public static final byte CMD_11_END_POINT_MAX = 0x11;// 末点 最大值
        public static final byte CMD_12_TIMELAPSE_PLUS = 0x12;// 时间延时 Plus
        public static final byte CMD_13_TIMELAPSE_PLUS = 0x13;// 时间延时 Plus
        public static final byte CMD_14_CAMERA = 0x14;// 相机
        public static final byte CMD_15_REQUEST_PARAM = 0x15;// 请求参数
        public static final byte CMD_16_GCU_MONITOR = 0x16;// 云台监测
        public static final byte CMD_17_SELECT_PARAM = 0x17;// 选择参数
        public static final byte CMD_18_SET_DEFAULT_PARAM = 0x18;// 设置原厂参数
        public static final byte CMD_19_SAVE_PARAM = 0x19;// 保存参数
        public static final byte CMD_1A_ALL_RETURN_CENTER = 0x1A;// 所有回中
        public static final byte CMD_1B_AUTO_TURN = 0x1B;// 自动盘指
        public static final byte CMD_1C_SENSOR_CALI = 0x1C;// SENSOR校准
        public static final byte CMD_1D_SHUTDOWN = 0x1D;// 关机
        public static final byte CMD_1E_IMU_MONITOR = 0x1E;// 角度监测
        public static final byte CMD_1F_IMU_MONITOR_SWITCH = 0x1F;// 打开或关闭, 角度监测的自动返回功能
        public static final byte CMD_20_SIGNAL_MONITOR = 0x20;// 信号监测
        public static final byte CMD_21_SIGNAL_MONITOR_SWITCH = 0x21;// 打开或关闭, 信号监测数据自动返回功能
        public static final byte CMD_22_CAMERA_LENS = 0x22;// 快门
        public static final byte CMD_23_BOOT_DELAY = 0x23;// 启动延时
        public static final byte CMD_24_MOTOR_CALI_MEC = 0x24;// 机电角度校准
        public static final byte CMD_25_MOTOR_CALI_ELE = 0x25;// 电子角度校准
        public static final byte CMD_26_MOTOR_SWITCH = 0x26;// 电机开关切换
        public static final byte CMD_27_TIMELAPSE = 0x27;// 时间延时
        public static final byte CMD_28_DATA_TO_APP = 0x28;// 状态数据返回
        public static final byte CMD_29_APP_GIMBAL_CONTROL = 0x29;// APP云台控制
        public static final byte CMD_2A_DEADANGLE = 0x2A;// 电机死区
        public static final byte CMD_2B_FOLLOW_SMOOTH = 0x2B;// 跟随模式平滑参数
        public static final byte CMD_2C_FOLLOW_ACCELERATION = 0x2C;// 跟随模式加速度限制参数
        public static final byte CMD_2D_FOLLOW_MAX_SPEED = 0x2D;// 跟随模式最大速度参数
        public static final byte CMD_2E_EXT_CTRL_SMOOTH = 0x2E;// 外部控制平滑参数设置
        public static final byte CMD_2F_EXT_CTRL_ACCELERATION = 0x2F;// 外部控制加速度限制参数
        public static final byte CMD_30_TIMELAPSE_PLUS = 0x30;// 时间延时(Plus)
        public static final byte CMD_31_LPF_CTRL_G_TC = 0x31;// 低通速度时间常数设置和开关
        public static final byte CMD_32_FOLLOW_MIN_COEFF = 0x32;// 跟随模式最低响应系数
        public static final byte CMD_33_MOTION_SENSING_EN = 0x33;// 运动感知使能
        public static final byte CMD_34_MOTION_SENSING_SMOOTH = 0x34;// 运动感知平滑系数
        public static final byte CMD_35_RESTORE_FACTORY_SETTING = 0x35;// 恢复出厂设置
        public static final byte CMD_36_MOTOR_PROTECTED = 0x36;// 电机保护功能
        public static final byte CMD_37_MANUAL_POS_EN = 0x37;// 手动位置自动回中使能
        public static final byte CMD_38_MANUAL_POS_MAX_DEV = 0x38;// 手动位置自动回中,最大偏差
        public static final byte CMD_39_INCEPTION = 0x39;// 盗梦
        public static final byte CMD_3A_CRAZY_MODE = 0x3A;// 疯狂模式

    }

}
