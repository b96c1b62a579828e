/*
 * Builds device command frames from field values rather than fixed arrays. Each send method
 * creates a fresh Comm_port, sets the address, length and two command bytes, allocates a data
 * array of Leng − 2 bytes and fills it. It then stores the XOR check from Return_Comm_port_XOR and
 * serializes with Send_Comm_port. That order matters: Send_Comm_port copies XOR_CRC as it stands,
 * so skipping the checksum step would send zero. Because each call allocates a new instance and a
 * new output array, returned frames never alias each other. Two of the enums and the USER_
 * constants select data bytes for the charging, speed and direction commands.
 */
package com.belsavex.weifeng.constant;

import com.belsavex.weifeng.utils.LogUtils;

/**
 * set and get data protocol statement
 * <p/>
 * |head0|head1|Addr|Length|Command0|Command1|Data1|Data2..DataN|CRC|enf_ID|
 */
public class Comm_port {
    public static final String TAG = "Comm_port";
    /**
     * HEAD0, HEAD1 and END_F are initialised for every new instance, so the builders fill only the
     * remaining fields.
     */
    byte HEAD0 = (byte) 0x55;
    byte HEAD1 = (byte) 0xAA;
    byte Addr;
    /**
     * Leng counts COMM0, COMM1 and the data bytes, so every builder sizes Data_Buff as Leng − 2 to
     * keep the length byte consistent with the frame.
     */
    byte Leng;
    byte XOR_CRC;
    byte END_F = (byte) 0xF0;
    byte COMM0,COMM1;//comm
    /**
     * Must be non-null before Send_Comm_port, which reads its length; an empty array yields an
     * eight-byte frame.
     */
    byte[] Data_Buff;

    /**
     * Send_Chongdian_set maps these, in declared order, to data values 0x00 to 0x03.
     */
    public enum Chongdian_MODE_Enum {
        Only_Phfoto,
        Only_BTA,
        BAT_AND_PHFOTO,
        BTA_LGET_PHTO,
    }

    /**
     * Send_Suidong_Speed_set writes identical bytes for both constants.
     */
    public enum Suidong_Speed_Enum {
        Suidong_Speed, Yaogan_Speed,
    }

    public enum SYS_H_V_MODE_STA {
        HOR_UP,
        VER_RIGHT,
        HOR_DOWN,
        VER_LEFT,
    }

    public enum SYS_Follow_MODE_STA {
        NONE_FOLLOW,
        X_Z_FOLLOW,
        Z_FOLLOW,
        TRACKER,
        LOCK,
        QUIT_TRACKER_LOCK,
        Unknown,
    }

    public enum SYS_MODE_RUN_STA {
        SLEEP,
        NORMAL,
        SLEEP_TO_NORMAL,
        NROMAL_TO_SLEEP,
        Unknown,
    }

    /**
     * XOR checksum over address, length, commands and data.
     */
    public byte Return_Comm_port_XOR(Comm_port temp) {

        // Reads only the fields of temp, never those of the receiving instance. The header and end
        // bytes are excluded, and data is XORed in only when Leng exceeds 2; for send_upgrade this
        // gives 0x01^0x02^0x50^0x00 = 0x53.
        byte tmp = 0;
        tmp ^= temp.Addr;
        tmp ^= temp.Leng;
        tmp ^= temp.COMM0;
        tmp ^= temp.COMM1;
        //the leng get the data leng
        if(temp.Leng - 2>0)
            for (int i = 0; i < temp.Data_Buff.length; i++) {
                tmp ^= temp.Data_Buff[i];
            }
        return tmp;
    }

    /**
     * The output is 8 + data length bytes: six header bytes, the data from index 6, then XOR_CRC
     * and END_F. Leng is copied as set, and the check is not recomputed here.
     */
    public byte[] Send_Comm_port(Comm_port temp) {
        byte[] tmp_buffer = null;
        tmp_buffer = new byte[8 + temp.Data_Buff.length];
        tmp_buffer[0] = temp.HEAD0;
        tmp_buffer[1] = temp.HEAD1;
        tmp_buffer[2] = temp.Addr;
        tmp_buffer[3] = temp.Leng;
        tmp_buffer[4] = temp.COMM0;
        tmp_buffer[5] = temp.COMM1;
        for (int i = 0; i < temp.Data_Buff.length; i++) {
            tmp_buffer[6 + i] = temp.Data_Buff[i];
        }
        tmp_buffer[6 + temp.Data_Buff.length] = temp.XOR_CRC;
        tmp_buffer[7 + temp.Data_Buff.length] = temp.END_F;
        return tmp_buffer;
    }

    public byte[] send_upgrade() {
        Comm_port rtemp = new Comm_port();
        rtemp.Addr = Addres;
        rtemp.Leng = 0x02;
        rtemp.COMM0 = (byte) 0x50;
        rtemp.COMM1 = (byte) 0x00;
        rtemp.Data_Buff = new byte[rtemp.Leng - 2];
        rtemp.XOR_CRC = Return_Comm_port_XOR(rtemp);

        // With no data the result is 55 AA 01 02 50 00 53 F0.
        return Send_Comm_port(rtemp);
    }
   /**
    * Every builder in this class uses this address 0x01.
    */
   private static final byte Addres = 0x01;
    /**
     * Direction codes matched by the switch in Send_APP_Control; any other value leaves the
     * movement bytes zero.
     */
    public static final byte USER_DOWN = 0x21;
    public static final byte USER_LEFT = 0x2c;
    public static final byte USER_NULL = 0x0b;
    public static final byte USER_RIGHT = 0x37;
    public static final byte USER_UP = 0x16;

    //send Product Name

    public byte[] send_Product_Name() {
        Comm_port rtemp = new Comm_port();
        rtemp.Addr = Addres;
        rtemp.Leng = 0x02;
        rtemp.COMM0 = (byte) 0xFA;
        rtemp.COMM1 = (byte) 0x00;
        rtemp.Data_Buff = new byte[rtemp.Leng - 2];
        rtemp.XOR_CRC = Return_Comm_port_XOR(rtemp);

        return Send_Comm_port(rtemp);
    }

    //配置信息获取
    public byte[] sendConfigInfo() {
        Comm_port rtemp = new Comm_port();
        rtemp.Addr = Addres;
        rtemp.Leng = 0x02;
        rtemp.COMM0 = (byte) 0xE0;
        rtemp.COMM1 = (byte) 0x00;
        rtemp.Data_Buff = new byte[rtemp.Leng - 2];
        rtemp.XOR_CRC = Return_Comm_port_XOR(rtemp);

        return Send_Comm_port(rtemp);
    }

    /**
     * sensor Balance Ajustment.
     */
    public byte[] send_Balance_ajustment(byte[] _data) {
        Comm_port rtemp = new Comm_port();
        rtemp.Addr = Addres;
        rtemp.Leng = 0x04;
        rtemp.COMM0 = (byte) 0xE1;
        rtemp.COMM1 = (byte) 0x22;
        rtemp.Data_Buff = new byte[rtemp.Leng - 2];
        // Only the first two bytes of _data are used, so it needs at least two elements or an
        // ArrayIndexOutOfBoundsException is thrown.
        rtemp.Data_Buff[0] = _data[0];
        rtemp.Data_Buff[1] = _data[1];
        rtemp.XOR_CRC = Return_Comm_port_XOR(rtemp);

        return Send_Comm_port(rtemp);
    }

    /**
     * send Control Command
     */
    public byte[] Send_APP_Control(byte LAPSE_TIME, byte FACE_DETEC, byte CONT_CAPT, byte TRACKER, byte Cmd_speed_temp, int _x, int _y) {
        Comm_port rtemp = new Comm_port();
        rtemp.Addr = Addres;
        // Length 0x0E gives twelve data bytes; indices 8 to 11 are never written and stay zero
        // from array creation.
        rtemp.Leng = 0x0E;
        rtemp.COMM0 = (byte) 0xF7;
        rtemp.COMM1 = (byte) 0x0C;
        rtemp.Data_Buff = new byte[rtemp.Leng - 2];

        // The three mode arguments are combined by bitwise OR into byte 0, so set bits from any of
        // them merge; byte 1 is always zero.
        rtemp.Data_Buff[0] = (byte) (LAPSE_TIME | FACE_DETEC | CONT_CAPT);

        LogUtils.i(TAG, "模式选择的数据" + rtemp.Data_Buff[0]);
        rtemp.Data_Buff[1] = 0x00;

        // LEFT and RIGHT set bytes 2 and 3, while UP and DOWN set bytes 4 and 5. DOWN and LEFT
        // send 0x80 followed by the speed; UP and RIGHT send 0x00 followed by the negated speed,
        // so speed 10 on USER_UP gives 0x00 0xF6. USER_NULL and unknown codes both leave bytes 2
        // to 5 zero.
        switch (TRACKER) {
            case USER_NULL:
                rtemp.Data_Buff[2] = 0x00;
                rtemp.Data_Buff[3] = 0x00;
                rtemp.Data_Buff[4] = 0x00;
                rtemp.Data_Buff[5] = 0x00;
                break;
            case USER_DOWN:
                rtemp.Data_Buff[4] = (byte) 0x80;
                rtemp.Data_Buff[5] = Cmd_speed_temp;
                break;
            case USER_UP:
                rtemp.Data_Buff[4] = (byte) 0x00;
                rtemp.Data_Buff[5] = (byte) -Cmd_speed_temp;
                break;
            case USER_RIGHT:
                rtemp.Data_Buff[2] = 0x00;
                rtemp.Data_Buff[3] = (byte) -Cmd_speed_temp;
                break;
            case USER_LEFT:
                rtemp.Data_Buff[2] = (byte) 0x80;
                rtemp.Data_Buff[3] = Cmd_speed_temp;
                break;
            default:
                break;
        }
        // Integer division keeps the quotient by 256 and the cast keeps its low eight bits: _x =
        // 1000 sends 3, _x = 70000 sends 273 as 0x11, and −300 truncates toward zero to −1 (0xFF).
        rtemp.Data_Buff[6] = (byte) (_x / 256);
        rtemp.Data_Buff[7] = (byte) (_y / 256);

        rtemp.XOR_CRC = Return_Comm_port_XOR(rtemp);

        return Send_Comm_port(rtemp);
    }

    /**
     * send Control Command
     */
    public byte[] Send_LapseTime_Control(byte LAPSE_TIME, byte FACE_DETEC, byte CONT_CAPT, byte[] Data2, byte[] Data4, byte[] Data6) {
        Comm_port rtemp = new Comm_port();
        rtemp.Addr = Addres;
        rtemp.Leng = 0x0E;
        rtemp.COMM0 = (byte) 0xF7;
        rtemp.COMM1 = (byte) 0x0C;
        rtemp.Data_Buff = new byte[rtemp.Leng - 2];


        rtemp.Data_Buff[0] = (byte) (LAPSE_TIME | FACE_DETEC | CONT_CAPT);
        rtemp.Data_Buff[1] = 0x00;

        // Data2, Data4 and Data6 each supply two bytes and need at least two elements; bytes 8 to
        // 11 stay zero.
        rtemp.Data_Buff[2] = Data2[0];
        rtemp.Data_Buff[3] = Data2[1];

        rtemp.Data_Buff[4] = Data4[0];
        rtemp.Data_Buff[5] = Data4[1];

        rtemp.Data_Buff[6] = Data6[0];
        rtemp.Data_Buff[7] = Data6[1];

        rtemp.XOR_CRC = Return_Comm_port_XOR(rtemp);

        return Send_Comm_port(rtemp);
    }

    /**
     * send Control Command
     */
    public byte[] Send_FaceDetection_Control(byte LAPSE_TIME, byte FACE_DETEC, byte CONT_CAPT, byte[] Data2, byte[] Data4) {
        Comm_port rtemp = new Comm_port();
        rtemp.Addr = Addres;
        rtemp.Leng = 0x0E;
        rtemp.COMM0 = (byte) 0xF7;
        rtemp.COMM1 = (byte) 0x0C;
        rtemp.Data_Buff = new byte[rtemp.Leng - 2];


        rtemp.Data_Buff[0] = (byte) (LAPSE_TIME | FACE_DETEC | CONT_CAPT);
        rtemp.Data_Buff[1] = 0x00;

        // Same layout as Send_LapseTime_Control without Data6, so bytes 6 to 11 stay zero.
        rtemp.Data_Buff[2] = Data2[0];
        rtemp.Data_Buff[3] = Data2[1];

        rtemp.Data_Buff[4] = Data4[0];
        rtemp.Data_Buff[5] = Data4[1];

        rtemp.XOR_CRC = Return_Comm_port_XOR(rtemp);

        return Send_Comm_port(rtemp);
    }

    public byte[] Send_Suidong_Speed_set(Suidong_Speed_Enum stemp, int x_temp, int y_temp, int z_temp) {
        Comm_port rtemp = new Comm_port();
        rtemp.Addr = Addres;
        rtemp.Leng = 0x06;
        rtemp.COMM0 = (byte) 0xE1;
        rtemp.COMM1 = 0x44;
        rtemp.Data_Buff = new byte[rtemp.Leng - 2];
        // Both cases write x_temp into bytes 0 and 1, z_temp into byte 2 and y_temp into byte 3,
        // where −1 leaves that byte zero. Casts keep the low eight bits, so 300 is sent as 0x2C. A
        // null stemp makes the switch throw NullPointerException.
        switch (stemp) {
            case Suidong_Speed:
                rtemp.Data_Buff[0] = (byte) x_temp;
                rtemp.Data_Buff[1] = (byte) x_temp;
                if (z_temp != -1)
                    rtemp.Data_Buff[2] = (byte) z_temp;
                if (y_temp != -1)
                    rtemp.Data_Buff[3] = (byte) y_temp;
                break;
            case Yaogan_Speed:
                rtemp.Data_Buff[0] = (byte) x_temp;
                rtemp.Data_Buff[1] = (byte) x_temp;
                if (z_temp != -1)
                    rtemp.Data_Buff[2] = (byte) z_temp;
                if (y_temp != -1)
                    rtemp.Data_Buff[3] = (byte) y_temp;
                break;
            default:
                break;
        }
        rtemp.XOR_CRC = Return_Comm_port_XOR(rtemp);

        return Send_Comm_port(rtemp);

    }

    /**
     * set charging function.
     */
    public byte[] Send_Chongdian_set(Chongdian_MODE_Enum cmodee) {
        Comm_port rtemp = new Comm_port();
        rtemp.Addr = Addres;
        rtemp.Leng = 0x03;
        rtemp.COMM0 = (byte) 0xF3;
        rtemp.COMM1 = (byte) 0x01;
        rtemp.Data_Buff = new byte[rtemp.Leng - 2];
        // The data byte equals the enum's ordinal; Only_BTA yields 55 AA 01 03 F3 01 01 F1 F0, and
        // a null argument throws NullPointerException.
        switch (cmodee) {
            case Only_Phfoto:
                rtemp.Data_Buff[0] = (byte) 0x00;
                break;
            case Only_BTA:
                rtemp.Data_Buff[0] = (byte) 0x01;
                break;
            case BAT_AND_PHFOTO:
                rtemp.Data_Buff[0] = (byte) 0x02;
                break;
            case BTA_LGET_PHTO:
                rtemp.Data_Buff[0] = (byte) 0x03;
                break;
            default:
                break;
        }
        rtemp.XOR_CRC = Return_Comm_port_XOR(rtemp);

        return Send_Comm_port(rtemp);
    }


    public byte[] send_Check_Country() {
        Comm_port rtemp = new Comm_port();
        rtemp.Addr = Addres;
        rtemp.Leng = 0x02;
        rtemp.COMM0 = (byte) 0xE1;
        rtemp.COMM1 = (byte) 0xc0;
        rtemp.Data_Buff = new byte[rtemp.Leng - 2];
        rtemp.XOR_CRC = Return_Comm_port_XOR(rtemp);

        return Send_Comm_port(rtemp);
    }


    /**
     * set Bluetooth name.
     */
    public byte[] Send_Ble_Name_set(byte[] Ble_Buff) {
        Comm_port rtemp = new Comm_port();
        rtemp.Addr = Addres;
        rtemp.Leng = 0x0E;
        rtemp.COMM0 = (byte) 0xF6;
        rtemp.COMM1 = 0x0C;
        rtemp.Data_Buff = new byte[rtemp.Leng - 2];
        // Copies all but the last byte of Ble_Buff into the twelve-byte field and leaves the rest
        // zero, so a 5-byte input places its first 4 bytes. More than 13 bytes throws
        // ArrayIndexOutOfBoundsException, and null sends twelve zeros.
        if (Ble_Buff != null) {

            for (int i = 0; i < Ble_Buff.length - 1; i++) {
                rtemp.Data_Buff[i] = Ble_Buff[i];
            }
        }
        rtemp.XOR_CRC = Return_Comm_port_XOR(rtemp);
        return Send_Comm_port(rtemp);
    }

    public byte[] Send_Hardware_Version() {
        Comm_port rtemp = new Comm_port();
        rtemp.Addr = Addres;
        rtemp.Leng = 0x02;
        rtemp.COMM0 = (byte) 0xF5;
        rtemp.COMM1 = (byte) 0x00;
        rtemp.Data_Buff = new byte[rtemp.Leng - 2];
        // The result has the same bytes as CmdList.HardwareVersion, check 0xF6, but in a new
        // array.
        rtemp.XOR_CRC = Return_Comm_port_XOR(rtemp);

        return Send_Comm_port(rtemp);
    }


    /**
     * get Software Version Command
     */
    public byte[] Send_Software_Version() {
        Comm_port rtemp = new Comm_port();
        rtemp.Addr = Addres;
        rtemp.Leng = 0x02;
        rtemp.COMM0 = (byte) 0xF4;
        rtemp.COMM1 = (byte) 0x00;
        rtemp.Data_Buff = new byte[rtemp.Leng - 2];
        // Yields 55 AA 01 02 F4 00 F7 F0.
        rtemp.XOR_CRC = Return_Comm_port_XOR(rtemp);

        return Send_Comm_port(rtemp);
    }


    /**
     * set USB IS Connet
     */
    public byte[] Send_USB_IS_Connet() {
        Comm_port rtemp = new Comm_port();
        rtemp.Addr = Addres;
        rtemp.Leng = 0x02;
        rtemp.COMM0 = (byte) 0xF2;
        rtemp.COMM1 = (byte) 0x00;
        rtemp.Data_Buff = new byte[rtemp.Leng - 2];
        // Same bytes as CmdList.sendChargState: 55 AA 01 02 F2 00 F1 F0.
        rtemp.XOR_CRC = Return_Comm_port_XOR(rtemp);

        return Send_Comm_port(rtemp);
    }

    public byte[] Send_Take_Shoot() {
        Comm_port rtemp = new Comm_port();
        rtemp.Addr = Addres;
        rtemp.Leng = 0x02;
        rtemp.COMM0 = (byte) 0xF8;
        rtemp.COMM1 = (byte) 0x50;
        rtemp.Data_Buff = new byte[rtemp.Leng - 2];
        // The check byte is 0x01^0x02^0xF8^0x50 = 0xAB.
        rtemp.XOR_CRC = Return_Comm_port_XOR(rtemp);
        return Send_Comm_port(rtemp);
    }

    public byte[] send_Ymodem_Protecol(byte[] image) {
        Comm_port rtemp = new Comm_port();
        rtemp.Addr = Addres;
        rtemp.Leng = 0x04;
        rtemp.COMM0 = (byte) 0x10;
        rtemp.COMM1 = (byte) 0x22;
        rtemp.Data_Buff = new byte[rtemp.Leng - 2];
        // Only image[0] and image[1] are sent, as the two data bytes of a length-0x04 frame; a
        // shorter array throws ArrayIndexOutOfBoundsException.
        rtemp.Data_Buff[0] = image[0];
        rtemp.Data_Buff[1] = image[1];
        rtemp.XOR_CRC = Return_Comm_port_XOR(rtemp);

        return Send_Comm_port(rtemp);
    }


}
