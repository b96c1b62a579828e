/*
 * Builds framed command messages for a gimbal and camera controller and defines the message types
 * carried inside those frames. Every frame is 0xAA 0xBB, a command byte, a two-byte payload length
 * with the low byte first, the payload, and one trailing check byte taken from CLibrary's
 * get_crc32. The nested message classes extend SingleCamMessage and prepare their data in one of
 * two ways. Send-side constructors usually write the payload bytes directly; receive-side
 * constructors instead register field names in the inherited fieldsList. A few classes frame
 * themselves through packMsg(cmd, payload); the rest leave framing to packMsg(SingleCamMessage).
 */
package com.belsavex.weifeng.bluetoothle.msghandler;

import com.belsavex.weifeng.bluetoothle.bean.CamCMD;
import com.belsavex.weifeng.bluetoothle.bean.CmdParseBean;
import com.belsavex.weifeng.bluetoothle.bean.SingleCamMessage;
import com.belsavex.weifeng.bluetoothle.clibrary.CLibrary;
import com.belsavex.weifeng.utils.UtilsWF;


/**
 * Holds only static packing helpers and nested message types, so the private constructor keeps it
 * from being instantiated.
 */
public class CameraCmdPack {
    /**
     * These state codes match the ordinals of Cmd_0b_imu_monitor_msg.GimbalState for the values 1
     * through 11, so getGimbal_state turns one into its label. The codes 12 and 0xff have no enum
     * entry, so that lookup returns null for them. The fields are public, static and not final, so
     * any code can reassign them.
     */
    public static int SYS_STAT_NORMAL = 1;
    public static int SYS_STAT_SLEEP = 2;           //云台睡眠状态
    public static int SYS_STAT_RETURN = 3;          //回中
    public static int SYS_STAT_GIMBAL_LOCK = 4;      //云台锁定
    public static int SYS_STAT_INCEPTION = 5;
    public static int SYS_STAT_AUTOTUNE = 6;
    public static int SYS_STAT_MOTION_CTRL = 7;
    public static int SYS_STAT_TIMELAPSE = 8;
    public static int SYS_STAT_TIMELAPSE_PLUS = 9;
    public static int SYS_STAT_SIX_CALI = 10;
    public static int SYS_STAT_CRAZY_MODE = 11;      //激情模式
    public static int SYS_STAT_SELF_TEST = 12;       //开机自检
    public static int SYS_STAT_FAULT = 0xff;


    private CameraCmdPack() {
    }

    /**
     * 帧格式: 0xAA 0xBB | cmd | 长度(2字节，低位在前) | payload | crc32 的低字节
     * crc 计算范围为 cmd、长度和 payload
     */
    public static byte[] packMsg(byte cmd, byte[] payload) {
        // A null payload is treated as empty, so the smallest frame is six bytes: AA BB cmd 00 00
        // check.
        if (payload == null) {
            payload = new byte[0];
        }

        // The checksum covers the command byte, the two length bytes and the payload, which is
        // payload length plus three bytes.
        byte[] crcBuf = new byte[payload.length + 3];
        // The frame adds two header bytes, three bytes for command and length, and one check byte.
        // For example, a 2-byte payload gives an 8-byte frame.
        byte[] msg = new byte[2 + 3 + payload.length + 1];
        msg[0] = (byte) 0xAA;
        msg[1] = (byte) 0xBB;
        msg[2] = cmd;
        // The length is written low byte first. For example, a 300-byte payload (0x012C) becomes
        // 0x2C then 0x01.
        msg[3] = (byte) (payload.length & 0xff);
        msg[4] = (byte) (payload.length >> 8 & 0xff);
        for (int i = 0; i < payload.length; i++) {
            msg[5 + i] = payload[i];
        }
        // This copies bytes 2 onward, after the payload has been written, so crcBuf holds cmd,
        // length and payload in the same order as in the frame. For cmd 0x0C with payload {1, 2},
        // crcBuf is 0C 02 00 01 02.
        System.arraycopy(msg, 2, crcBuf, 0, payload.length + 3);

        // This index is the last byte of the frame. Only the lowest 8 bits of the 32-bit checksum
        // are kept.
        msg[2 + 3 + payload.length + 1 - 1] = (byte) (CLibrary.INSTANCE.get_crc32(crcBuf, crcBuf.length) & 0xffL);


        return msg;
    }

    public static byte[] packMsg(SingleCamMessage msg) {
        // The null payload is replaced on the caller's message object itself, so after this call
        // msg.payload is an empty array rather than null.
        if (msg.payload == null) {
            msg.payload = new byte[0];
        }
        byte[] crcBuf = new byte[msg.payload.length + 3];
        byte[] msgs = new byte[2 + 3 + msg.payload.length + 1];
        msgs[0] = (byte) 0xAA;
        msgs[1] = (byte) 0xBB;
        // msg.cmd must already hold the command code. Many message classes here fill only payload
        // in their constructors, so the caller has to set cmd before framing them.
        msgs[2] = msg.cmd;
        msgs[3] = (byte) (msg.payload.length & 0xff);
        msgs[4] = (byte) (msg.payload.length >> 8 & 0xff);
        for (int i = 0; i < msg.payload.length; i++) {
            msgs[5 + i] = msg.payload[i];
        }

        System.arraycopy(msgs, 2, crcBuf, 0, msg.payload.length + 3);

        // The layout and checksum are the same as in packMsg(byte, byte[]); only the source of cmd
        // and payload differs.
        msgs[2 + 3 + msg.payload.length + 1 - 1] = (byte) (CLibrary.INSTANCE.get_crc32(crcBuf, crcBuf.length) & 0xffL);
        UtilsWF.bytesToHexString(msgs);
        return msgs;
    }

    /**
     * 把6个字节获取的值解析成对应的编码值
     *
     * @param snNbr 6个元素的snNbr，获取的snNumber
     * @return 编码后的SN
     */
    public static String encodeSNNumberStr(byte[] snNbr) {
        // Reads exactly six bytes, so a shorter array throws ArrayIndexOutOfBoundsException. Bytes
        // 0, 1 and 3 are shifted onto the characters '/', '@' and 'A', and bytes 2, 4 and 5 are
        // printed as the decimal 99 minus the byte. For example, {1, 1, 0, 1, 0, 0} gives
        // "0A99B9999". The empty strings force string concatenation, so the later numbers are
        // appended as text and not added to the characters.
        return (char) (snNbr[0] + '/') + "" + (char) (snNbr[1] + '@') + (99 - snNbr[2]) + "" + (char) (snNbr[3] + 'A') + (99 - snNbr[4]) + "" + (99 - snNbr[5]);
    }


    /**
     * Connect message for command 0x00. It works in two directions: the no-argument constructor
     * registers all four fields for a reply, and the two-argument constructor registers only what
     * is sent.
     */
    public static class Cmd_00_connect_msg extends SingleCamMessage {

        public static final byte FUN_00_CONNECT = 0;
        public byte func;
        public byte userOrProfessional;
        public byte[] productType = new byte[2];
        /**
         * A packed version number where the millions give the major part and the remaining six
         * digits split into two three-digit parts; getTotalVersion unpacks it.
         */
        public int totalVersion;


        /**
         * The enum ordinal is what goes on the wire: USER is 0 and PROFESSIONAL is 1.
         */
        public enum UserOrProfessional {
            USER,               //用户模式
            PROFESSIONAL        //专业模式
        }

        /**
         * Registers every field name of the reply in the inherited fieldsList; each string must
         * match a field declared here.
         */
        public Cmd_00_connect_msg() {
            fieldsList.add("func");
            fieldsList.add("userOrProfessional");
            fieldsList.add("productType");
            fieldsList.add("totalVersion");
        }

        /**
         * Only func and the mode byte are registered, so productType and totalVersion are left out
         * of an outgoing connect message.
         */
        public Cmd_00_connect_msg(byte func, UserOrProfessional userOrProfessional) {
            this.func = func;
            // The enum is stored as its ordinal cast to a byte.
            this.userOrProfessional = (byte) userOrProfessional.ordinal();
            fieldsList.add("func");
            fieldsList.add("userOrProfessional");
        }


        /**
         * Splits the number by division. For example, 1002003 gives m = 2003 and the result
         * "1.2.3", and 2015020 gives "2.15.20". Parts are not zero-padded, so 1000005 becomes
         * "1.0.5".
         */
        public String getTotalVersion() {
            int m = totalVersion % 1000000;
            return totalVersion / 1000000 + "." + m / 1000 + "." + m % 1000;
        }

    }

    /**
     * 0x01 PID 参数设置，func 选择速度/角度回路的 P、I、D、F
     */
    public static class Cmd_01_pid_msg extends SingleCamMessage {
        public static final byte FUNC0_PID_SPEED_P = 0x00;
        public static final byte FUNC1_PID_SPEED_I = 0x01;
        public static final byte FUNC2_PID_SPEED_D = 0x02;
        public static final byte FUNC3_PID_SPEED_F = 0x03;
        public static final byte FUNC4_PID_ANGLE_P = 0x04;
        public static final byte FUNC5_PID_ANGLE_I = 0x05;
        public static final byte FUNC6_PID_ANGLE_D = 0x06;
        public static final byte FUNC7_PID_ANGLE_F = 0x07;
        public byte func;
        public float pid;

        /**
         * Registers func and the float pid value instead of building a payload; func chooses which
         * gain of the speed or angle loop the value sets.
         */
        public Cmd_01_pid_msg(byte func, float pid) {
            this.func = func;
            this.pid = pid;
            fieldsList.add("func");
            fieldsList.add("pid");
        }
    }

    /**
     * 0x02 随动设置：开关、加速度、速度、平滑、死区
     */
    public static class Cmd_02_follow_msg extends SingleCamMessage {
        public static final byte FUNC0_FOLLOW_SWITCH = 0x00;
        public static final byte FUNC1_FOLLOW_ACCEL = 0x01;
        public static final byte FUNC2_FOLLOW_SPEED = 0x02;
        public static final byte FUNC3_FOLLOW_SMOOTH = 0x03;
        public static final byte FUNC4_FOLLOW_DEAD_ANGLE = 0x04;
        public byte func;
        public byte axis;
        public byte enableOrSmooth;

        /**
         * enableOrSmooth is a single byte whose meaning depends on func: the on/off flag for the
         * switch function, otherwise the accel, speed, smooth or dead-angle value.
         */
        public Cmd_02_follow_msg(byte func, byte axis, byte enableOrSmooth) {
            this.func = func;
            this.axis = axis;
            this.enableOrSmooth = enableOrSmooth;
            fieldsList.add("func");
            fieldsList.add("axis");
            fieldsList.add("enableOrSmooth");
        }
    }


    /**
     * 0x03 外部角度控制：开关、加速度、平滑、输入角度
     */
    public static class Cmd_03_extern_angle_ctrl_msg extends SingleCamMessage {
        public static final byte FUNC0_EXTERN_ANGEL_CTL_ENABLE = 0x00;
        public static final byte FUNC1_EXTERN_ANGEL_CTL_ACCEL = 0x01;
        public static final byte FUNC2_EXTERN_ANGEL_CTL_SMOOTH = 0x02;
        public static final byte FUNC3_EXTERN_ANGEL_CTL_INPUT = 0x03;
        public byte func;
        public byte isEnable;
        public short input_rol;
        public short input_pit;
        public short input_yaw;

        /**
         * Used with the input function: registers func followed by the roll, pitch and yaw angles
         * as shorts.
         */
        public Cmd_03_extern_angle_ctrl_msg(byte func, short input_rol, short input_pit, short input_yaw) {
            this.func = func;
            this.input_rol = input_rol;
            this.input_pit = input_pit;
            this.input_yaw = input_yaw;
            fieldsList.add("func");
            fieldsList.add("input_rol");
            fieldsList.add("input_pit");
            fieldsList.add("input_yaw");
        }

        /**
         * Used with the enable, accel and smooth functions, which carry one byte; only func and
         * isEnable are registered.
         */
        public Cmd_03_extern_angle_ctrl_msg(byte func, byte isEnable) {
            this.func = func;
            this.isEnable = isEnable;
            fieldsList.add("func");
            fieldsList.add("isEnable");
        }
    }

    /**
     * 0x04 外部速度控制：开关、加速度、平滑、输入速度
     */
    public static class Cmd_04_extern_speed_ctrl_msg extends SingleCamMessage {
        public static final byte FUNC0_EXTERN_SPEED_CTRL_ENABLE = 0x00;
        public static final byte FUNC1_EXTERN_SPEED_CTRL_ACCEL = 0x01;
        public static final byte FUNC2_EXTERN_SPEED_CTRL_SMOOTH = 0x02;
        public static final byte FUNC3_EXTERN_SPEED_CTRL_INPUT = 0x03;

        public byte func;
        public byte axis;
        public byte speed;
        public short rol;
        public short pit;
        public short yaw;
        public byte sum;

        public byte getFunc() {
            return func;
        }

        public byte getAxis() {
            return axis;
        }

        public byte getSpeed() {
            return speed;
        }

        public short getRol() {
            return rol;
        }

        public short getPit() {
            return pit;
        }

        public short getYaw() {
            return yaw;
        }

        /**
         * Single-byte form for the enable, accel and smooth functions: registers func, axis and
         * speed.
         */
        public Cmd_04_extern_speed_ctrl_msg(byte func, byte axis, byte speed) {
            this.func = func;
            this.axis = axis;
            this.speed = speed;
            fieldsList.add("func");
            fieldsList.add("axis");
            fieldsList.add("speed");
        }

        /**
         * Input form: registers func, the three axis speeds and sum. The sum adds the low and high
         * byte of each short and wraps modulo 256. For example, rol = 258, pit = 0 and yaw = 0
         * give 2 + 1 = 3, and rol = -1 gives 0xFF + 0xFF, which wraps to 0xFE. Using % 256 still
         * yields the low byte for negative values, because x % 256 is congruent to x modulo 256.
         */
        public Cmd_04_extern_speed_ctrl_msg(byte func, short rol, short pit, short yaw) {
            this.func = func;
            this.rol = rol;
            this.pit = pit;
            this.yaw = yaw;
            // 校验和：三个轴速度的高低字节之和
            this.sum = (byte) ((byte) (rol % 256) + (byte) (rol >> 8) + (byte) (pit % 256) + (byte) (pit >> 8) + (byte) (yaw % 256) + (byte) (yaw >> 8));
            fieldsList.add("func");
            fieldsList.add("rol");
            fieldsList.add("pit");
            fieldsList.add("yaw");
            fieldsList.add("sum");
        }
    }

    /**
     * 0x06 AHRS 参数 K0、K1
     */
    public static class Cmd_06_ahrs_msg extends SingleCamMessage {
        public static final byte FUNC0_AHRS_K0 = 0x00;
        public static final byte FUNC1_AHRS_K1 = 0x01;

        /**
         * Builds the payload directly rather than through fieldsList: func followed by the float
         * encoded by the inherited float2byte, with the same false flag used by the other encoders
         * in this file.
         */
        public Cmd_06_ahrs_msg(byte func, float value) {
            this.payload = combinationByte(new byte[]{func}, float2byte(value, false));
        }

        /**
         * Single-byte payload carrying only func, used for the K0 or K1 functions without a value.
         */
        public Cmd_06_ahrs_msg(byte func) {
            this.payload = new byte[]{func};
        }
    }

    /**
     * 0x07 参数表：请求、发送、按序号选择、保存、装载默认、恢复出厂设置
     */
    public static class Cmd_07_params_msg extends SingleCamMessage {
        /**
         * The enum ordinals 0 to 5 equal the byte constants that follow, in the same order.
         */
        public enum FUNC {
            FUNC0_PARAMS_REQUIRE_ALL,
            FUNC1_PARAMS_SEND_ALL,
            FUNC2_PARAMS_SELECT_FROM_INDEX,
            FUNC3_PARAMS_SAVE,
            FUNC4_PARAMS_SET_DEFAULT,
            FUNC5_PARAMS_RESTORT_FACTORY_SETTING
        }

        public static final byte FUNC0_PARAMS_REQUIRE_ALL = 0x00;
        public static final byte FUNC1_PARAMS_SEND_ALL = 0x01;
        public static final byte FUNC2_PARAMS_SELECT_FROM_INDEX = 0x02;
        public static final byte FUNC3_PARAMS_SAVE = 0x03;
        public static final byte FUNC4_PARAMS_SET_DEFAULT = 0x04;
        public static final byte FUNC5_PARAMS_RESTORT_FACTORY_SETTING = 0x05;
        public byte func;
        public byte index;
        public float[] p_speed = new float[3];
        public float[] i_speed = new float[3];
        public float[] d_speed = new float[3];
        public float[] f_speed = new float[3];
        public float[] p_angle = new float[3];
        public float[] i_angle = new float[3];
        public float[] d_angle = new float[3];
        public float[] f_angle = new float[3];
        public byte[] power = new byte[3];
        public byte[] follow_en = new byte[3];
        public byte[] dead_angle = new byte[3];
        public byte[] follow_smooth = new byte[3];
        public byte[] angle_smooth = new byte[3];
        public byte[] speed_smooth = new byte[3];
        public float k0;
        public float k1;
        public byte[] motion_en = new byte[3];
        public byte[] motion_smooth = new byte[3];
        public byte[] manual_en = new byte[3];
        public byte[] manual_sensitivity = new byte[3];
        public byte auto_sensitivity;
        public short inception_speed;
        public byte crazy_mode_power;

        public Cmd_07_params_msg(byte func, byte index) {
            this.payload = new byte[]{func, index};
        }

        /**
         * Send layout for the whole parameter table. It starts with func and index, then the eight
         * PID arrays as floats, then the four byte arrays from power to follow_smooth. Next come
         * the angle and speed smooth arrays with k0 and k1 as floats, then motion_en,
         * motion_smooth as floats, manual_en, and finally manual_sensitivity followed by the auto
         * sensitivity, inception speed and crazy-mode power, all as floats. The order of the
         * arguments to combinationByte is the wire order.
         */
        public Cmd_07_params_msg(byte func, byte index, float[] p_speed, float[] i_speed, float[] d_speed, float[] f_speed, float[] p_angle, float[] i_angle, float[] d_angle, float[] f_angle, byte[] power, byte[] follow_en, byte[] dead_angle, byte[] follow_smooth, float[] angle_smooth, float[] speed_smooth, float k0, float k1, byte[] motion_en, float[] motion_smooth, byte[] manual_en, float[] manual_sensitivity, float auto_sensitivity, float inception_speed, float crazy_mode_power) {
            this.payload = combinationByte(new byte[]{func, index}, floats2byte(p_speed, i_speed, d_speed, f_speed, p_angle, i_angle, d_angle, f_angle), power, follow_en, dead_angle, follow_smooth, floats2byte(angle_smooth, speed_smooth, new float[]{k0, k1}), motion_en, floats2byte(motion_smooth), manual_en, floats2byte(manual_sensitivity, new float[]{auto_sensitivity, inception_speed, crazy_mode_power}));
        }

        /**
         * With TYPE.RECEIVE it registers the fields to parse for func. Any other type sends a
         * one-byte payload holding only func.
         */
        public Cmd_07_params_msg(byte func, TYPE type) {
            if (type == TYPE.RECEIVE) {
                switch (func) {
                    // The full-table reply registers all 25 field names in declaration order,
                    // starting with func and index.
                    case FUNC0_PARAMS_REQUIRE_ALL:
                        fieldsList.add("func");
                        fieldsList.add("index");
                        fieldsList.add("p_speed");
                        fieldsList.add("i_speed");
                        fieldsList.add("d_speed");
                        fieldsList.add("f_speed");
                        fieldsList.add("p_angle");
                        fieldsList.add("i_angle");
                        fieldsList.add("d_angle");
                        fieldsList.add("f_angle");
                        fieldsList.add("power");
                        fieldsList.add("follow_en");
                        fieldsList.add("dead_angle");
                        fieldsList.add("follow_smooth");
                        fieldsList.add("angle_smooth");
                        fieldsList.add("speed_smooth");
                        fieldsList.add("k0");
                        fieldsList.add("k1");
                        fieldsList.add("motion_en");
                        fieldsList.add("motion_smooth");
                        fieldsList.add("manual_en");
                        fieldsList.add("manual_sensitivity");
                        fieldsList.add("auto_sensitivity");
                        fieldsList.add("inception_speed");
                        fieldsList.add("crazy_mode_power");
                        break;
                    // Send-all, select, set-default and factory-reset replies register nothing. A
                    // save reply registers only func.
                    case FUNC1_PARAMS_SEND_ALL:
                        break;
                    case FUNC2_PARAMS_SELECT_FROM_INDEX:
                        break;
                    case FUNC3_PARAMS_SAVE:
                        fieldsList.add("func");
                        break;
                    case FUNC4_PARAMS_SET_DEFAULT:
                        break;
                    case FUNC5_PARAMS_RESTORT_FACTORY_SETTING:
                        break;
                }
            } else {
                //send
                this.payload = new byte[]{func};
            }

        }
    }


    public static class Cmd_08_power_msg extends SingleCamMessage {
        public byte axis;
        public byte power;

        /**
         * axis and power are written straight into the payload in that order; the public fields
         * are not assigned.
         */
        public Cmd_08_power_msg(byte axis, byte power) {
            this.payload = new byte[]{axis, power};
        }
    }

    /**
     * 0x09 电机：开关、电角度校准、机械角度校准
     */
    public static class Cmd_09_motor_msg extends SingleCamMessage {
        public static final byte FUNC0_MOTOR_SWITCH = 0x00;
        public static final byte FUNC1_MOTOR_ELEC_CALIB = 0x01;
        public static final byte FUNC2_MOTOR_MEC_CALIB = 0x02;
        /**
         * Board index values for the pitch, roll and yaw boards, which begin at 2.
         */
        public static final byte BOARD_INDEX_PIT = 2;
        public static final byte BOARD_INDEX_ROL = 3;
        public static final byte BOARD_INDEX_YAW = 4;

        byte func;
        byte motor_id;
        byte axis;
        byte enable;

        /**
         * Stores the three values and also packs them as func, axis, enable.
         */
        public Cmd_09_motor_msg(byte func, byte axis, byte enable) {
            this.func = func;
            this.axis = axis;
            this.enable = enable;
            this.payload = new byte[]{func, axis, enable};
        }


        /**
         * Fills the instance it is given with func and motor_id from the first two payload bytes
         * and returns that same instance. The parsed payload needs at least two bytes.
         */
        public static Cmd_09_motor_msg unPack(CmdParseBean cmdParseBean, Cmd_09_motor_msg cmd) {
            cmd.func = cmdParseBean.payload[0];
            cmd.motor_id = cmdParseBean.payload[1];
            return cmd;
        }
    }

    /**
     * 0x0A 传感器校准
     * 0x00	加速度计快速校准
     * 0x01	加速度计六面校准
     * 0x02	陀螺仪快速校准
     */
    public static class Cmd_0a_sensor_calib_msg extends SingleCamMessage {
        public static final byte FUNC0_SENSOR_CALIB_ACC_ONE = 0;
        public static final byte FUNC1_SENSOR_CALIB_ACC_SIX = 1;
        public static final byte FUNC2_SENSOR_CALIB_GYRO_ONE = 2;
        public byte func;

        public Cmd_0a_sensor_calib_msg(byte func) {
            this.func = func;
            fieldsList.add("func");
        }
    }

    /**
     * 0x0B 传感器监视数据
     */
    public static class Cmd_0b_imu_monitor_msg extends SingleCamMessage {
        public static final byte FUNC0_IMU_MONITOR_SWITCH = 0x00;
        public static final byte FUNC1_IMU_MONITOR_ALL_DATA = 0x01;

        /**
         * Two-bit codes for each axis in balance_chk: 0 normal, 1 counter-clockwise, 2 clockwise.
         */
        public static final byte BALANCE_CHK_NORMAL = 0x00;
        public static final byte BALANCE_CHK_CCW = 0x01;
        public static final byte BALANCE_CHK_CW = 0x02;
        public byte func;
        public byte param_profile;
        public int param_version;
        public short temperature;
        public float[] acc = new float[3];
        public float[] gyro = new float[3];
        public float[] acc_bias = new float[3];
        public float[] gyro_bias = new float[3];
        public short[] euler = new short[3];
        public short[] mec = new short[3];
        public short[] torque = new short[3];
        public short[] joystick = new short[3];
        public byte bat_level_gcu;
        public byte bat_level_ccu;
        /**
         * Two status bytes that the getters below decode bit by bit; the private byte fields
         * beneath are filled only when their getter runs.
         */
        public byte[] flag = new byte[2];

        private byte imu_ok;
        private byte reserved1;
        private byte acc_calied;
        private byte gyro_calied;
        private byte reserved2;
        private byte motor_en;
        private byte rol_follow_en;
        private byte pit_follow_en;
        private byte yaw_follow_en;
        private byte crazy_fg;
        public byte gimbal_state;
        private byte reserved3;
        private byte reserved4;
        private byte reserved5;
        private byte reserved6;
        private byte inception_fg;
        private byte flash_ok;

        public byte getBat_level_gcu() {
            return bat_level_gcu;
        }

        /**
         * Each flag getter reads flag[0] or flag[1] again on every call and caches the result in a
         * private field. This one returns 0 or 1.
         */
        public byte getImu_ok() {
            this.imu_ok = (byte) (this.flag[0] & 0x01);
            return this.imu_ok;
        }

        /**
         * Returns the masked bit without shifting it, so the value is 0 or 2; the gyro and motor
         * getters below likewise return 0 or 4 and 0 or 8.
         */
        public byte getAcc_calied() {
            this.acc_calied = (byte) (this.flag[0] & 0x02);
            return this.acc_calied;
        }

        public byte getGyro_calied() {
            this.acc_calied = (byte) (this.flag[0] & 0x04);
            return this.acc_calied;
        }

        public byte getMotor_en() {
            this.motor_en = (byte) (this.flag[0] & 0x08);
            return this.motor_en;
        }

        /**
         * The follow flags are divided down to 0 or 1: bit 4 is roll, bit 5 is pitch and bit 6 is
         * yaw.
         */
        public byte getRol_follow_en() {
            this.rol_follow_en = (byte) ((this.flag[0] & 0x10) / 16);
            return this.rol_follow_en;
        }

        public byte getPit_follow_en() {
            this.pit_follow_en = (byte) ((this.flag[0] & 0x20) / 32);
            return this.pit_follow_en;
        }

        public byte getYaw_follow_en() {
            this.yaw_follow_en = (byte) ((this.flag[0] & 0x40) / 64);
            return this.yaw_follow_en;
        }


        private byte rol_balance_state;
        private byte pit_balance_state;
        private byte yaw_balance_state;

        /**
         * Bits 5 and 4 of balance_chk give roll, bits 3 and 2 give pitch, and bits 1 and 0 give
         * yaw. For example, 0x26 gives roll 2 (clockwise), pitch 1 (counter-clockwise) and yaw 2.
         */
        public byte getRol_balance_state() {
            this.rol_balance_state = (byte) ((this.balance_chk & 0x30) / 16);
            return rol_balance_state;
        }

        public byte getPit_balance_state() {
            this.pit_balance_state = (byte) ((this.balance_chk & 0x0c) / 4);
            return pit_balance_state;
        }

        public byte getYaw_balance_state() {
            this.yaw_balance_state = (byte) (this.balance_chk & 0x03);
            return yaw_balance_state;
        }

        /**
         * Bit 7 of flag[0]: the byte is sign-extended when promoted to int, but masking with 0x80
         * keeps only 0 or 128, and dividing by 128 yields 0 or 1.
         */
        public byte getFlash_ok() {
            this.flash_ok = (byte) ((this.flag[0] & 0x80) / 128);
            return this.flash_ok;
        }

        /**
         * Returns the masked bit cast back to a byte, so a set crazy flag reads as -128, not 1.
         * The inception getter returns 0 or 64.
         */
        public byte getCrazy_fg() {
            this.crazy_fg = (byte) (this.flag[1] & 0x80);
            return this.crazy_fg;
        }

        public byte getInception_fg() {
            this.inception_fg = (byte) (this.flag[1] & 0x40);
            return this.inception_fg;
        }


        public byte balance_chk;

        /**
         * Ordinals line up with the SYS_STAT codes of the outer class, with REVERSE taking ordinal
         * 0.
         */
        public enum GimbalState {
            SYS_STAT_REVERSE("REVERSE"),
            SYS_STAT_NORMAL("NORMAL"),
            SYS_STAT_SLEEP("SLEEP"),
            SYS_STAT_RETURN("RETURN"),
            SYS_STAT_GIMBAL_LOCK("LOCK"),
            SYS_STAT_INCEPTION("INCEPTION"),
            SYS_STAT_AUTOTUNE("AUTOTUNE"),
            SYS_STAT_MOTION_CTRL("MOTION CONTROL"),
            SYS_STAT_TIMELAPSE("TIMELAPSE"),
            SYS_STAT_TIMELAPSE_PLUS("TIMELAPSE PLUS"),
            SYS_STAT_SIX_CALI("SIX CALI"),
            SYS_STAT_CRAZY_MODE("CRAZY MODE");      //激情模式

            private String gimbal_state;

            GimbalState(String desc) {
                this.gimbal_state = desc;
            }
        }

        /**
         * Scans the enum linearly and returns the label whose ordinal equals the given byte. State
         * 0 gives "REVERSE", and 12 or 0xff (which reads as -1 as a byte) gives null.
         */
        public String getGimbal_state(byte state) {
            for (GimbalState g : GimbalState.values()) {
                if ((byte) g.ordinal() == state) {
                    return g.gimbal_state;
                }
            }
            return null;
        }


        /**
         * Send form: a two-byte payload of func and the parameter profile.
         */
        public Cmd_0b_imu_monitor_msg(byte func, byte param_profile) {
            payload = new byte[]{func, param_profile};
        }

        /**
         * Receive form: registers 17 field names in order, ending with gimbal_state, balance_chk
         * and flag. The derived private flag fields are not registered, because they are computed
         * from flag.
         */
        public Cmd_0b_imu_monitor_msg() {
            fieldsList.add("func");
            fieldsList.add("param_profile");
            fieldsList.add("param_version");
            fieldsList.add("temperature");
            fieldsList.add("acc");
            fieldsList.add("gyro");
            fieldsList.add("acc_bias");
            fieldsList.add("gyro_bias");
            fieldsList.add("euler");
            fieldsList.add("mec");
            fieldsList.add("torque");
            fieldsList.add("joystick");
            fieldsList.add("bat_level_gcu");
            fieldsList.add("bat_level_ccu");
            fieldsList.add("gimbal_state");
            fieldsList.add("balance_chk");
            fieldsList.add("flag");
        }
    }

    public static class Cmd_0c_follow_enable_msg extends SingleCamMessage {
        public byte axis;
        public byte power;

        /**
         * Sets cmd here so the pack methods and packMsg(SingleCamMessage) can frame the message at
         * once.
         */
        public Cmd_0c_follow_enable_msg() {
            this.cmd = CamCMD.CMD_ID.CMD_0C_FOLLOW_ENABLE;
        }

        /**
         * Builds the payload from the current axis and power fields and returns the complete
         * frame; it also sets cmd again, so it works on any instance.
         */
        public byte[] pack_Cmd_0c_follow_enable() {
            this.cmd = CamCMD.CMD_ID.CMD_0C_FOLLOW_ENABLE;
            this.payload = new byte[]{axis, power};
            return CameraCmdPack.packMsg(cmd, payload);
        }

        /**
         * Takes its values as arguments; the axis and power fields are not updated, only cmd and
         * payload.
         */
        public byte[] pack_Cmd_0c_follow_enable(byte axis, byte power) {
            this.cmd = CamCMD.CMD_ID.CMD_0C_FOLLOW_ENABLE;
            this.payload = new byte[]{axis, power};
            return CameraCmdPack.packMsg(cmd, payload);
        }


        /**
         * Copies the first two payload bytes into the given instance and returns it, so the parsed
         * payload needs at least two bytes.
         */
        public static Cmd_0c_follow_enable_msg unpack_Cmd_0c_follow_enable(CmdParseBean cmdParseBean,
                                                                           Cmd_0c_follow_enable_msg msg) {
            msg.axis = cmdParseBean.payload[0];
            msg.power = cmdParseBean.payload[1];
            return msg;
        }
    }

    public static class Cmd_0d_follow_speed_msg extends SingleCamMessage {

        public byte axis;
        public byte speed;

        public Cmd_0d_follow_speed_msg() {
            this.cmd = CamCMD.CMD_ID.CMD_0D_FOLLOW_SPEED;
        }

        /**
         * Same pattern as the follow-enable message: fields axis and speed become a two-byte
         * payload, which is framed and returned.
         */
        public byte[] pack_Cmd_0d_follow_speed() {
            this.cmd = CamCMD.CMD_ID.CMD_0D_FOLLOW_SPEED;
            this.payload = new byte[]{axis, speed};
            return CameraCmdPack.packMsg(cmd, payload);
        }

        public byte[] pack_Cmd_0d_follow_speed(byte axis, byte speed) {
            this.cmd = CamCMD.CMD_ID.CMD_0D_FOLLOW_SPEED;
            this.payload = new byte[]{axis, speed};
            return CameraCmdPack.packMsg(cmd, payload);
        }

        /**
         * Reads axis from byte 0 and speed from byte 1 into the supplied object.
         */
        public static Cmd_0d_follow_speed_msg unpack_Cmd_0d_follow_speed(CmdParseBean cmdParseBean,
                                                                         Cmd_0d_follow_speed_msg msg) {
            msg.axis = cmdParseBean.payload[0];
            msg.speed = cmdParseBean.payload[1];
            return msg;
        }
    }

    /**
     * 0x0E 自动转向：开关与灵敏度
     */
    public static class Cmd_0e_auto_turn_msg extends SingleCamMessage {
        public static final byte FUNC0_AUTO_TURN_SWITCH = 0x00;
        public static final byte FUNC1_AUTO_TURN_SENSITIVITY = 0x01;
        public byte func;
        public byte enble;
        public float sensitivity;

        /**
         * Switch form. Java does not narrow an int argument to byte in a call but does widen it to
         * float, so an int literal such as 1 selects the float constructor below; a byte must be
         * passed explicitly to reach this one.
         */
        public Cmd_0e_auto_turn_msg(byte func, byte enble) {
            this.func = func;
            this.enble = enble;
            fieldsList.add("func");
            fieldsList.add("enble");
        }

        /**
         * Sensitivity form: registers func and the float sensitivity.
         */
        public Cmd_0e_auto_turn_msg(byte func, float sensitivity) {
            this.func = func;
            this.sensitivity = sensitivity;
            fieldsList.add("func");
            fieldsList.add("sensitivity");
        }
    }

    /**
     * 手动定位：开关与灵敏度
     */
    public static class Cmd_0d_manual_pos_msg extends SingleCamMessage {
        public static final byte FUNC0_MANUAL_POS_SWITCH = 0x00;
        public static final byte FUNC1_MANUAL_POS_SENSITIVITY = 0x01;

        /**
         * Payload is func, axes and a single power byte.
         */
        public Cmd_0d_manual_pos_msg(byte func, byte axes, byte power) {
            //func + axes + power
            payload = new byte[]{func, axes, power};
        }

        /**
         * Payload is func and axes followed by the encoded float sensitivity; the float overload
         * is chosen for any argument that is not already a byte.
         */
        public Cmd_0d_manual_pos_msg(byte func, byte axes, float sensitivity) {
            //func + axes + sensitivity
            payload = combinationByte(new byte[]{func, axes}, float2byte(sensitivity, false));
        }
    }


    public static class Cmd_0f_inception_msg extends SingleCamMessage {
        public static final byte FUNC0_INCEPTION_INQUIRY = 0x00;
        public static final byte FUNC1_INCEPTION_SWITCH = 0x01;
        public static final byte FUNC2_INCEPTION_SPEED = 0x02;
        public byte enable;

        /**
         * func here is the field inherited from SingleCamMessage, because this class declares only
         * enable. The one-byte payload is the inquiry form.
         */
        public Cmd_0f_inception_msg(byte func) {
            this.func = func;
            payload = new byte[]{func};
        }

        /**
         * Switch form: payload func then enable. Both overloads take a byte or short, so an int
         * argument must be cast to choose between them.
         */
        public Cmd_0f_inception_msg(byte func, byte enable) {
            this.func = func;
            this.enable = enable;
            payload = new byte[]{func, enable};
        }

        /**
         * Speed form: func followed by the short from short2Bytes, using the same false flag as
         * the other encoders here.
         */
        public Cmd_0f_inception_msg(byte func, short speed) {
            this.func = func;
            //func + speed
            payload = combinationByte(new byte[]{func}, short2Bytes(speed, false));
        }
    }

    /**
     * Uses function codes 0, 1 and 2 for inquiry, switch and speed, the same values as the
     * inception message.
     */
    public static class Cmd_10_crazy_mode_msg extends SingleCamMessage {
        public static final byte FUNC0_INCEPTION_INQUIRY = 0x00;
        public static final byte FUNC1_INCEPTION_SWITCH = 0x01;
        public static final byte FUNC2_INCEPTION_SPEED = 0x02;
        public byte enable;

        public Cmd_10_crazy_mode_msg(byte func) {
            this.func = func;
            payload = new byte[]{func};
        }

        public Cmd_10_crazy_mode_msg(byte func, byte enable) {
            this.func = func;
            this.enable = enable;
            payload = new byte[]{func, enable};
        }

        /**
         * Unlike the inception message, the speed is sent as a float, so an int argument falls
         * into this overload.
         */
        public Cmd_10_crazy_mode_msg(byte func, float speed) {
            this.func = func;
            //func + speed
            payload = combinationByte(new byte[]{func}, float2byte(speed, false));
        }
    }

    public static class Cmd_11_quick_order_msg extends SingleCamMessage {
        public static final byte FUNC0_QUICK_ORDER_ALL_RETURN_CENTER = 0x00;
        public static final byte FUNC1_QUICK_ORDER_SLEEPMODE = 0x01;
        public static final byte FUNC2_QUICK_ORDER_SHUTDOWN = 0x02;
        public byte func;
        public byte sleepMode;

        /**
         * Registers only func, for the center and shutdown orders.
         */
        public Cmd_11_quick_order_msg(byte func) {
            this.func = func;
            fieldsList.add("func");
        }

        /**
         * Registers func and sleepMode for the sleep order.
         */
        public Cmd_11_quick_order_msg(byte func, byte sleepMode) {
            this.func = func;
            this.sleepMode = sleepMode;
            fieldsList.add("func");
            fieldsList.add("sleepMode");
        }
    }

    public static class Cmd_12_timelapse_msg extends SingleCamMessage {
        public static final byte FUNC0_TIMELAPSE_ENTER = 0x00;
        public static final byte FUNC1_TIMELAPSE_SET_POINT = 0x01;
        public static final byte FUNC2_TIMELAPSE_START = 0x02;
        public static final byte FUNC3_TIMELAPSE_EXIT = 0x03;
        public static final byte FUNC4_TIMELAPSE_READ_STATE = 0x04;
        public static final byte FUNC5_TIMELAPSE_START_POINT = 0x05;
        public static final byte FUNC6_TIMELAPSE_END_POINT = 0x06;

        /**
         * State values reported for the read-state function: 7 means running and 8 means finished.
         */
        public static final byte FUNC7_TIMELAPSE_STATE_RUNING = 0x07;
        public static final byte FUNC8_TIMELAPSE_STATE_FINISH = 0x08;

        /**
         * One-byte payload holding only func, used for enter, start, exit and read-state.
         */
        public Cmd_12_timelapse_msg(byte func) {
            this.func = func;
            payload = new byte[]{func};
        }

        /**
         * Two-byte payload of func and a state byte.
         */
        public Cmd_12_timelapse_msg(byte func, byte state) {
            this.func = func;
            payload = new byte[]{func, state};
        }

        /**
         * func followed by the encoded short; an int argument must be cast to short or byte to
         * pick an overload.
         */
        public Cmd_12_timelapse_msg(byte func, short eulerIdx) {
            this.func = func;
            payload = combinationByte(new byte[]{func}, short2Bytes(eulerIdx, false));
        }

    }

    public static class Cmd_13_timelapse_plus_msg extends SingleCamMessage {
        public static final byte FUNC0_TIMELAPSE_PLUS_ENTER = 0x00;
        public static final byte FUNC1_TIMELAPSE_PLUS_SET_POINT = 0x01;
        public static final byte FUNC2_TIMELAPSE_PLUS_PARAMS = 0x02;
        public static final byte FUNC3_TIMELAPSE_PLUS_PREVIEW = 0x03;
        public static final byte FUNC4_TIMELAPSE_PLUS_START = 0x04;
        public static final byte FUNC5_TIMELAPSE_PLUS_STOP = 0x05;
        public static final byte FUNC6_TIMELAPSE_PLUS_CHECK_STATE = 0x06;
        public static final byte FUNC7_TIMELAPSE_PLUS_RETURN_POINT = 0x07;
        public static final byte FUNC8_TIMELAPSE_PLUS_STATE = 0x08;
        public static final byte FUNC9_TIMELAPSE_PLUS_FIRST_POINT = 0x09;
        public static final byte FUNCA_TIMELAPSE_PLUS_LAST_POINT = 0x0a;

        /**
         * Leaves func, payload and fieldsList unset.
         */
        public Cmd_13_timelapse_plus_msg() {
        }

        public byte func;

        public Cmd_13_timelapse_plus_msg(byte func) {
            this.func = func;
            payload = new byte[]{func};
        }

        /**
         * Defaults to eight empty slots holding null; the parameter constructor replaces the whole
         * array with the caller's array.
         */
        public AxisPoint[] point = new AxisPoint[8];
        public int t_shutter_ms;
        public int t_interval_ms;
        public int t_total_ms;
        public short point_num;
        public byte smooth_en;

        /**
         * Registers seven fields for the timing parameters. point_num is stored separately from
         * point, so the count used is whatever the caller passes.
         */
        public Cmd_13_timelapse_plus_msg(byte func, int t_shutter_ms, int t_interval_ms, int t_total_ms, AxisPoint[] point, short point_num, byte smooth_en) {
            this.func = func;
            this.t_shutter_ms = t_shutter_ms;
            this.t_interval_ms = t_interval_ms;
            this.t_total_ms = t_total_ms;
            this.point = point;
            this.point_num = point_num;
            this.smooth_en = smooth_en;
            fieldsList.add("func");
            fieldsList.add("t_shutter_ms");
            fieldsList.add("t_interval_ms");
            fieldsList.add("t_total_ms");
            fieldsList.add("point");
            fieldsList.add("point_num");
            fieldsList.add("smooth_en");
        }

        /**
         * One keyframe: a time in milliseconds and roll, pitch and yaw angles as shorts.
         */
        public static class AxisPoint {
            public int t_ms;
            public short[] euler = new short[3];
        }

        /**
         * Receive form: always registers func, then the three return-point angles for function 7
         * or the enable flag for function 8; other functions register only func.
         */
        public Cmd_13_timelapse_plus_msg(byte func, boolean unpack) {
            fieldsList.add("func");
            switch (func) {
                case FUNC7_TIMELAPSE_PLUS_RETURN_POINT:
                    fieldsList.add("angle_rol");
                    fieldsList.add("angle_pit");
                    fieldsList.add("angle_yaw");
                    break;
                case FUNC8_TIMELAPSE_PLUS_STATE:
                    fieldsList.add("enable");
                    break;
            }
        }

        public short angle_rol;
        public short angle_pit;
        public short angle_yaw;
        public byte enable;
    }

    public static class Cmd_14_camera_msg extends SingleCamMessage {

        public enum CAMERA_TAKE_PHOTOS_FOCUS_REC {
            FOCUS,
            TAKE_PHOTO,
            START_REC,
            STOP_REC
        }

        /**
         * Several codes share values: 0x03 and 0x04 each have two names, and the PARAMS constants
         * reuse 0x00 to 0x02. A byte alone therefore does not show which name was meant.
         */
        public static final byte FUNC0_CAMERA_INQUIRY_MODLE = 0x00;    // 拍照或者录像状态查询
        public static final byte FUNC1_CAMERA_SET_MODLE = 0x01;         // 拍照或者录像模式设置
        public static final byte FUNC2_CAMERA_TAKE_PHOTOS_FOCUS_REC = 0x02; // 执行拍照、聚焦、录像 操作
        public static final byte FUNC3_CAMERA_INNER_FOCUS = 0x03;       // 相机 内部对焦
        public static final byte FUNC3_CAMERA_PARAMS_EXPOSURE = 0x03;   // 曝光方式设置
        public static final byte FUNC4_CAMERA_SET_PARAMS = 0x04;        // 参数设置
        public static final byte FUNC4_CAMERA_PARAMS_WB = 0x04;         // 白平衡设置
        public static final byte FUNC5_CAMERA_INQUIRY_PARAMS = 0x05;    // 读取参数
        public static final byte FUNC6_CAMERA_BOARD_VOLTAGE = 0x06;     // 读取相机板电压
        public static final byte FUNC7_SET_FACTORY_ID = 0x07;
        public static final byte FUNC8_GET_FACTORY_ID = 0x08;
        public static final byte FUNC0_CAMERA_PARAMS_APERTURE = 0x00;   // 光圈设置
        public static final byte FUNC1_CAMERA_PARAMS_SHUTTER = 0x01;    // 快门设置
        public static final byte FUNC2_CAMERA_PARAMS_ISO = 0x02;        // iso 设置


        /**
         * 0xFF marks that no camera is present, and the other CMR values run from 0 to 6, with
         * CMR_MAX equal to CMR_OTHER.
         */
        public static final byte CMR_READ = (byte) 0xFF;               // 无相机

        public static final byte CMR_CANON_USB = 0x00;          // canon USB 控制
        public static final byte CMR_EOS_CINEMA = 1;          // 广播控制
        public static final byte CMR_SONY_MUTI = 2;           // 多个协议控制
        public static final byte CMR_PANASONIC_CTIA = 3;      // CTIA 控制

        public static final byte CMR_BMD = 4;                   // BM 数字电影摄像机

        public static final byte CMR_NIKON_USB = 5;             // NIKON USB 控制

        public static final byte CMR_OTHER = 6;                 // 其他相机
        public static final byte CMR_MAX = 6;                   // 相机类型上限


        /**
         * Mode values reported in model: 1 is photo mode, 2 is recording and 3 is normal.
         */
        public static final byte TAKE_PIC = 1;                  //  照相方式

        public static final byte ISRECORDING = 2;               // 录像方式

        public static final byte ISNORMAL = 3;                  //正常模式

        public byte func;                       // 子命令名
        public byte model;                      // 读取函数当前模式，1，照相模式，2，录像模式

        public byte take_photos_focus_rec;      // 拍照、聚焦、录像

        public byte subfunc;
        public byte param;

        public byte[] snNumbers = new byte[6];      // factory info

        /**
         * For the get-factory-id function, only func is registered for the reply; every other
         * function becomes a one-byte send payload.
         */
        public Cmd_14_camera_msg(byte func) {
            if (func == FUNC8_GET_FACTORY_ID) {
                this.func = func;
                fieldsList.add("func");
            } else {
                this.payload = new byte[]{func};
            }
        }

        /**
         * The second byte goes into model for the set-mode function and into take_photos_focus_rec
         * for the capture function. The payload is func then that byte in every case, so other
         * functions still send it without storing it.
         */
        public Cmd_14_camera_msg(byte func, byte model) {
            if (func == FUNC1_CAMERA_SET_MODLE) {
                this.model = model;
            } else if (func == FUNC2_CAMERA_TAKE_PHOTOS_FOCUS_REC) {
                this.take_photos_focus_rec = model;
            }
            this.payload = new byte[]{func, model};
        }

        /**
         * Receive form: always registers func, then model for the mode inquiry,
         * take_photos_focus_rec for the capture function, or subfunc and param for the parameter
         * read.
         */
        public Cmd_14_camera_msg(byte func, TYPE type) {
            //接收消息时按子命令登记需要解析的字段
            fieldsList.add("func");
            if (func == FUNC0_CAMERA_INQUIRY_MODLE) {
                fieldsList.add("model");
            } else if (func == FUNC2_CAMERA_TAKE_PHOTOS_FOCUS_REC) {
                fieldsList.add("take_photos_focus_rec");
            } else if (func == FUNC5_CAMERA_INQUIRY_PARAMS) {
                fieldsList.add("subfunc");
                fieldsList.add("param");
            }
        }

        /**
         * Three-byte send payload: func, then which parameter, then its value.
         */
        public Cmd_14_camera_msg(byte func, byte subfunc, byte param) {
            this.payload = new byte[]{func, subfunc, param};
        }

        /**
         * Only the set-factory-id function stores the serial bytes and registers func and
         * snNumbers. Any other function leaves the message with no payload and no registered
         * fields. The array is kept by reference, and encodeSNNumberStr turns six such bytes into
         * text.
         */
        public Cmd_14_camera_msg(byte func, byte[] snNbr) {
            if (func == FUNC7_SET_FACTORY_ID) {
                this.func = func;
                this.snNumbers = snNbr;
                fieldsList.add("func");
                fieldsList.add("snNumbers");
            }
        }
    }

    public static class Cmd_15_request_param_msg extends SingleCamMessage {
        /**
         * A request with an empty payload, so it frames to six bytes.
         */
        public Cmd_15_request_param_msg() {
            this.cmd = CamCMD.CMD_ID.CMD_15_REQUEST_PARAM;
            this.payload = new byte[0];
        }
    }

    /**
     * Parameter table assembled from the nested groups below. Each group computes its own bytes
     * when it is constructed, and the outer constructor only concatenates them.
     */
    public static class Cmd_16_param_msg extends SingleCamMessage {
        public byte index;
        public Pid pid;
        public Lpf lpf;
        public byte[] power = new byte[3];
        public Follow follow;
        public Ext_ctrl ext_ctrl;
        public Ahrs ahrs;
        public Motion_sensing motion_sensing;
        public Manual_pos manual_pos;

        private Cmd_16_param_msg() {
        }

        /**
         * 按参数表顺序拼接 payload：index、速度/角度 PID、Lpf、power、Follow、Ext_ctrl、Ahrs、Motion_sensing、Manual_pos
         */
        public Cmd_16_param_msg(byte index, Pid pid, Lpf lpf, byte[] power, Follow follow, Ext_ctrl ext_ctrl, Ahrs ahrs, Motion_sensing motion_sensing, Manual_pos manual_pos) {
            this.cmd = 0x16;
            this.index = index;
            this.pid = pid;
            this.lpf = lpf;
            this.power = power;
            this.follow = follow;
            this.ext_ctrl = ext_ctrl;
            this.ahrs = ahrs;
            this.motion_sensing = motion_sensing;
            this.manual_pos = manual_pos;
            // Reads the bytes field of each group, so every group argument and pid's speed and
            // angle must be non-null. The speed loop is placed before the angle loop, whatever
            // order the fields have in Pid.
            this.payload = combinationByte(
                    new byte[]{index},
                    pid.speed.bytes,
                    pid.angle.bytes,
                    lpf.bytes,
                    power,
                    follow.bytes, ext_ctrl.bytes, ahrs.bytes,
                    motion_sensing.bytes,
                    manual_pos.bytes);
        }

        /**
         * Holds the two PID loops. The fields are private and read only by the outer message's
         * constructor.
         */
        public static class Pid {
            private Angle angle;
            private Speed speed;

            private Pid() {
            }

            public Pid(Speed speed, Angle angle) {
                this.speed = speed;
                this.angle = angle;
            }

            /**
             * 角度回路 PID 参数，roll、pitch、yaw 各一组 p、i、d、f
             */
            public static class Angle {
                public float[] p = new float[3];
                public float[] i = new float[3];
                public float[] d = new float[3];
                public float[] f = new float[3];
                public byte[] bytes;

                private Angle() {
                }

                public Angle(float[] p, float[] i, float[] d, float[] f) {
                    this.p = p;
                    this.i = i;
                    this.d = d;
                    this.f = f;
                    // bytes is computed once here; later changes to p, i, d or f do not update it.
                    this.bytes = getBytesFromFloatsMin(p, i, d, f);
                }
            }


            /**
             * 速度回路 PID 参数，roll、pitch、yaw 各一组 p、i、d、f
             */
            public static class Speed {
                public float[] p = new float[3];
                public float[] i = new float[3];
                public float[] d = new float[3];
                public float[] f = new float[3];
                public byte[] bytes;

                private Speed() {
                }

                public Speed(float[] p, float[] i, float[] d, float[] f) {
                    this.p = p;
                    this.i = i;
                    this.d = d;
                    this.f = f;
                    // As with Angle, bytes is a snapshot taken when the object is built.
                    this.bytes = getBytesFromFloatsMin(p, i, d, f);
                }
            }
        }

        public static class Lpf {
            public float[] ctrl_g_tc = new float[3];
            public byte[] bytes;

            private Lpf() {

            }

            /**
             * Low-pass filter time constants, encoded once into bytes.
             */
            public Lpf(float[] ctrl_g_tc) {
                this.ctrl_g_tc = ctrl_g_tc;
                this.bytes = getBytesFromFloatsMin(ctrl_g_tc);
            }
        }

        public static class Follow {
            public byte[] en = new byte[3];
            public float[] dead_angle = new float[3];
            public float[] smooth = new float[3];
            public float[] min_coeff = new float[3];
            public byte[] bytes;


            private Follow() {

            }

            public Follow(byte[] en, float[] dead_angle, float[] smooth, float[] min_coeff) {
                this.en = en;
                this.dead_angle = dead_angle;
                this.smooth = smooth;
                this.min_coeff = min_coeff;
                // Layout is the raw enable bytes followed by the encoded dead-angle, smooth and
                // minimum-coefficient floats, in that order.
                this.bytes = combinationByte(en, getBytesFromFloatsMin(dead_angle, smooth, min_coeff));
            }
        }

        public static class Ext_ctrl {
            public float[] smooth = new float[3];
            /**
             * Package-private, unlike the other groups' bytes, yet still read by the outer
             * constructor in the same top-level class.
             */
            byte[] bytes;

            private Ext_ctrl() {

            }

            public Ext_ctrl(float[] smooth) {
                this.smooth = smooth;
                this.bytes = getBytesFromFloatsMin(smooth);
            }
        }


        public static class Ahrs {
            public float cp_k;
            public byte[] bytes;

            private Ahrs() {
            }

            public Ahrs(float cp_k) {
                this.cp_k = cp_k;
                // The single float is wrapped in a one-element array so it goes through the same
                // encoder as the array groups.
                this.bytes = getBytesFromFloatsMin(new float[]{cp_k});
            }
        }

        public static class Motion_sensing {
            public byte[] en = new byte[3];
            public float[] smooth = new float[3];
            public byte[] bytes;

            private Motion_sensing() {

            }

            public Motion_sensing(byte[] en, float[] smooth) {
                this.en = en;
                this.smooth = smooth;
                // Enable bytes first, then the encoded smooth floats.
                this.bytes = combinationByte(en, getBytesFromFloatsMin(smooth));
            }
        }

        public static class Manual_pos {
            public byte[] en = new byte[3];
            public float[] max_dev = new float[3];
            public byte[] bytes;

            private Manual_pos() {

            }

            public Manual_pos(byte[] en, float[] max_dev) {
                this.en = en;
                this.max_dev = max_dev;
                // Enable bytes first, then the encoded maximum-deviation floats.
                this.bytes = combinationByte(en, getBytesFromFloatsMin(max_dev));
            }
        }
    }

    /**
     * 0x16 GCU 监视数据
     */
    public static class Cmd_16_gcu_monitor_msg extends SingleCamMessage {
        public static final byte FUNC0_GCU_MONITOR_SWITCH = 0x00;
        public static final byte FUNC1_GCU_MONITOR_ALL_DATA = 0x01;
        public byte func;
        public byte bat_level;

        /**
         * Receive form: registers func and bat_level.
         */
        public Cmd_16_gcu_monitor_msg() {
            fieldsList.add("func");
            fieldsList.add("bat_level");
        }

        /**
         * Send form: a two-byte payload of func and bat_level.
         */
        public Cmd_16_gcu_monitor_msg(byte func, byte bat_level) {
            this.payload = new byte[]{func, bat_level};
        }
    }

    /**
     * 0x14 电机开关
     */
    public static class Cmd_14_flag_motor_on_off_msg extends SingleCamMessage {
        public byte enable;

        public Cmd_14_flag_motor_on_off_msg() {
            // Sets the command code as the literal 0x14 rather than a CamCMD constant.
            this.cmd = 0x14;
        }

        /**
         * Frames the current enable field as a one-byte payload; the other overload takes the
         * value as an argument and does not store it in enable.
         */
        public byte[] pack_Cmd_14_flag_motor_on_off() {
            this.cmd = 0x14;
            this.payload = new byte[]{enable};
            return CameraCmdPack.packMsg(cmd, payload);
        }

        public byte[] pack_Cmd_14_flag_motor_on_off(byte enable) {
            this.cmd = 0x14;
            this.payload = new byte[]{enable};
            return CameraCmdPack.packMsg(cmd, payload);
        }


        /**
         * Reads only payload[0] into enable and returns the instance it was given.
         */
        public static Cmd_14_flag_motor_on_off_msg unpack_Cmd_14_flag_motor_on_off(CmdParseBean cmdParseBean,
                                                                                   Cmd_14_flag_motor_on_off_msg msg) {
            msg.enable = cmdParseBean.payload[0];
            return msg;
        }
    }

    public static class Cmd_1a_all_return_center_msg extends SingleCamMessage {
        /**
         * Command with an empty payload; the constructor sets both cmd and payload, so the message
         * can go straight to packMsg(SingleCamMessage).
         */
        public Cmd_1a_all_return_center_msg() {
            this.cmd = CamCMD.CMD_ID.CMD_1A_ALL_RETURN_CENTER;
            this.payload = new byte[0];
        }
    }

    public static class Cmd_18_set_default_param_msg extends SingleCamMessage {
        /**
         * Same empty-payload pattern as the return-to-center command.
         */
        public Cmd_18_set_default_param_msg() {
            this.cmd = CamCMD.CMD_ID.CMD_18_SET_DEFAULT_PARAM;
            this.payload = new byte[0];
        }
    }

    public static class Cmd_19_save_param_msg extends SingleCamMessage {
        /**
         * Same empty-payload pattern, for the save-parameters command.
         */
        public Cmd_19_save_param_msg() {
            this.cmd = CamCMD.CMD_ID.CMD_19_SAVE_PARAM;
            this.payload = new byte[0];
        }
    }

    public static class Cmd_10_end_point_min_msg extends SingleCamMessage {
        /**
         * Two-byte payload of axis then the minimum value; no fields are stored.
         */
        public Cmd_10_end_point_min_msg(byte axis, byte min) {
            this.cmd = CamCMD.CMD_ID.CMD_10_END_POINT_MIN;
            this.payload = new byte[]{axis, min};
        }
    }

    public static class Cmd_11_end_point_max_msg extends SingleCamMessage {
        public byte axis;
        public byte max;

        /**
         * Two-byte payload of axis then the maximum; the public axis and max fields are not
         * assigned.
         */
        public Cmd_11_end_point_max_msg(byte axis, byte max) {
            this.cmd = CamCMD.CMD_ID.CMD_11_END_POINT_MAX;
            this.payload = new byte[]{axis, max};
        }
    }


    public static class Cmd_17_select_param_msg extends SingleCamMessage {
        public byte index;

        public Cmd_17_select_param_msg() {
            this.cmd = CamCMD.CMD_ID.CMD_17_SELECT_PARAM;
        }

        /**
         * Sets only the payload and returns nothing, so the caller frames the message with
         * packMsg(SingleCamMessage); cmd comes from the constructor.
         */
        public void pack_Cmd_17_select_param() {
            this.payload = new byte[]{index};
        }

        public void pack_Cmd_17_select_param(byte index) {
            this.payload = new byte[]{index};
        }
    }

    /**
     * 0x22 读取相机信息
     */
    public static class Cmd_22_cameradata1_msg extends SingleCamMessage {
        /**
         * Camera type byte that becomes the one-byte payload. The CMR constants span 0x00 to 0x06,
         * with 0xFF for a read.
         */
        public byte cameraType;
        public static final byte CMR_READ = (byte) 0xFF;
        public static final byte CMR_EOS_DSLR = 0x00;            //  Canon Single Lens Reflex Camera
        public static final byte CMR_EOS_CINEMA = 0x01;        //  Canon Cinema EOS
        public static final byte CMR_ALPHA = 0x02;         //  Sony Alpha
        public static final byte CMR_GH = 0x03;            //  Panasonic GH
        public static final byte CMR_BMD = 0x04;         //  Blackmagic
        public static final byte CMR_NIKON = 0x05;         //  Nikon DSLR
        public static final byte CMR_OTHER = 0x06;         //  相机控制未知设备
        public static final byte CMR_MAX = 0x06;

        public Cmd_22_cameradata1_msg() {
            this.cmd = 0x22;
        }

        /**
         * Like the select-param message, this fills the payload without framing it, so
         * packMsg(SingleCamMessage) has to be called afterwards.
         */
        public void pack_Cmd_22_cameradata1() {
            this.cmd = 0x22;
            this.payload = new byte[]{cameraType};
        }

        public void pack_Cmd_22_cameradata1(byte cameraType) {
            this.cmd = 0x22;
            this.payload = new byte[]{cameraType};
        }
    }

    /**
     * 0x1c 传感器校准
     */
    public static class Cmd_1c_sensor_cali_msg extends SingleCamMessage {

        public static final byte CALI_ACC_SIX = 0x01;
        public static final byte CALI_ACC_ONE = 0x02;
        public static final byte CALI_ACC_GYRO = 0x03;
        public byte sensor;

        public Cmd_1c_sensor_cali_msg() {
            // Only the constructor sets cmd; the pack methods below rely on it and do not set cmd
            // themselves.
            this.cmd = CamCMD.CMD_ID.CMD_1C_SENSOR_CALI;
        }

        /**
         * Frames the current sensor field; the overload taking an argument builds the payload from
         * the argument and does not store it in sensor.
         */
        public byte[] pack_Cmd_1c_sensor_cali() {
            this.payload = new byte[]{sensor};
            return CameraCmdPack.packMsg(cmd, payload);
        }

        public byte[] pack_Cmd_1c_sensor_cali(byte sensor) {
            this.payload = new byte[]{sensor};
            return CameraCmdPack.packMsg(cmd, payload);
        }
    }

    /**
     * 0x29 云台控制，rol、pit、yaw 各两字节，低位在前
     */
    public static class Cmd_29_gimbal_control_msg extends SingleCamMessage {
        /**
         * No constructor sets cmd; the pack methods set it each time they run.
         */
        public short pit;
        public short rol;
        public short yaw;

        /**
         * Stores the three angles, writes each as low byte then high byte, and returns the framed
         * message. For example, rol = -1000 (0xFC18) becomes 0x18, 0xFC. The short is
         * sign-extended to int before >>>, but the 0xff mask keeps only the wanted byte.
         */
        public byte[] pack_Cmd_29_gimbal_control(short rol, short pit, short yaw) {
            this.rol = rol;
            this.pit = pit;
            this.yaw = yaw;
            this.cmd = CamCMD.CMD_ID.CMD_29_APP_GIMBAL_CONTROL;
            this.payload = new byte[6];
            this.payload[0] = (byte) (rol & 0xff);
            this.payload[1] = (byte) (rol >>> 8 & 0xff);
            this.payload[2] = (byte) (pit & 0xff);
            this.payload[3] = (byte) (pit >>> 8 & 0xff);
            this.payload[4] = (byte) (yaw & 0xff);
            this.payload[5] = (byte) (yaw >>> 8 & 0xff);
            return CameraCmdPack.packMsg(cmd, payload);
        }

        /**
         * Packs the current rol, pit and yaw fields in the same byte order as the overload that
         * takes arguments.
         */
        public byte[] pack_Cmd_29_gimbal_control() {
            this.cmd = CamCMD.CMD_ID.CMD_29_APP_GIMBAL_CONTROL;
            this.payload = new byte[6];
            this.payload[0] = (byte) (rol & 0xff);
            this.payload[1] = (byte) (rol >>> 8 & 0xff);
            this.payload[2] = (byte) (pit & 0xff);
            this.payload[3] = (byte) (pit >>> 8 & 0xff);
            this.payload[4] = (byte) (yaw & 0xff);
            this.payload[5] = (byte) (yaw >>> 8 & 0xff);
            return CameraCmdPack.packMsg(cmd, payload);
        }

        /**
         * Reads the three shorts from the byte pairs the pack methods fill, in roll, pitch, yaw
         * order, so the parsed payload needs at least six bytes.
         */
        public static Cmd_29_gimbal_control_msg unpack_Cmd_29_gimbal_control(CmdParseBean cmdParseBean,
                                                                             Cmd_29_gimbal_control_msg msg) {
            msg.rol = byte2Short(cmdParseBean.payload[0], cmdParseBean.payload[1], false);
            msg.pit = byte2Short(cmdParseBean.payload[2], cmdParseBean.payload[3], false);
            msg.yaw = byte2Short(cmdParseBean.payload[4], cmdParseBean.payload[5], false);
            return msg;
        }
    }
}
