/*
 * Builds fixed command frames for the device link. Each frame is laid out as 0x55 0xAA, an address
 * byte, a length byte, two command bytes, zero to twelve data bytes, an XOR check byte and 0xF0.
 * Every method fills one of six preallocated instance arrays in place and returns that same array,
 * so methods that share a buffer overwrite each other's frames. The length byte counts the two
 * command bytes plus the data. The check byte is the XOR of every byte from the address up to just
 * before the check byte.
 */
package com.belsavex.weifeng.constant;

/**
 * Because the arrays below are reused on every call, a caller must transmit or copy a returned
 * frame before calling another method that writes the same array, and concurrent calls on one
 * instance interleave their writes into it.
 */
public class CmdList {
    //获取发送数据得缓冲数组
    byte[] senddata = new byte[9];
    /**
     * Eleven bytes for the three-data-byte frame of sendRockerSpeed: data at indices 6 to 8, the
     * check at 9, the end marker at 10.
     */
    byte[] sendSpeed = new byte[11];
    /**
     * Eight bytes for frames with no data, shared by sendzitaiStart, sendChargState,
     * SoftwareVersion, HardwareVersion, test2 and gyroscopeSend.
     */
    byte[] senddata8 = new byte[8];
    /**
     * Written only by ChargeMode, so its frame survives calls to the other nine-byte builders.
     */
    byte[] senddata9 = new byte[9];
    byte[] senddata20 = new byte[20];
    /**
     * Written only by sendTotalDebug.
     */
    byte[] senddataDebug = new byte[9];

    //软件调试发送数据
    public byte[] sendTotalDebug(byte datas) {
        senddataDebug[0] = (byte) 0x55;
        senddataDebug[1] = (byte) 0xaa;
        senddataDebug[2] = (byte) 0x01;
        senddataDebug[3] = (byte) 0x03;
        senddataDebug[4] = (byte) 0x58;
        senddataDebug[5] = (byte) 0x21;
        senddataDebug[6] = datas;        //内容
        // XOR of the address, length, both command bytes and the data; with datas 0x00 it is
        // 0x01^0x03^0x58^0x21 = 0x7B.
        senddataDebug[7] = (byte) (senddataDebug[2] ^ senddataDebug[3] ^ senddataDebug[4] ^ senddataDebug[5] ^ senddataDebug[6]);
        senddataDebug[8] = (byte) 0xF0;

        return senddataDebug;
    }

    //开启验证
    public byte[] sendVerifyStart(byte datas) {
        senddata[0] = (byte) 0x55;
        senddata[1] = (byte) 0xaa;
        senddata[2] = (byte) 0x01;
        senddata[3] = (byte) 0x03;
        senddata[4] = (byte) 0x56;
        senddata[5] = (byte) 0x41;
        senddata[6] = datas;        //内容
        // Same XOR rule; with datas 0x00 the check byte is 0x01^0x03^0x56^0x41 = 0x15.
        senddata[7] = (byte) (senddata[2] ^ senddata[3] ^ senddata[4] ^ senddata[5] ^ senddata[6]);
        senddata[8] = (byte) 0xF0;

        return senddata;
    }

    // the argument is not written into the frame
    public byte[] sendzitaiStart(byte datas) {
        senddata8[0] = (byte) 0x55;
        senddata8[1] = (byte) 0xaa;
        senddata8[2] = (byte) 0x01;
        // Length 0x02 covers only the two command bytes, so the check moves to index 6 and the
        // frame is eight bytes long.
        senddata8[3] = (byte) 0x02;
        senddata8[4] = (byte) 0x56;
        senddata8[5] = (byte) 0x28;
        // Here the check is 0x01^0x02^0x56^0x28 = 0x7D.
        senddata8[6] = (byte) (senddata8[2] ^ senddata8[3] ^ senddata8[4] ^ senddata8[5]);
        senddata8[7] = (byte) 0xF0;

        return senddata8;
    }

    //开启加速
    public byte[] sendStartAccelerated(byte datas) {
        senddata[0] = (byte) 0x55;
        senddata[1] = (byte) 0xaa;
        senddata[2] = (byte) 0x01;
        senddata[3] = (byte) 0x03;
        senddata[4] = (byte) 0x56;
        senddata[5] = (byte) 0x01;
        senddata[6] = datas;        //内容
        senddata[7] = (byte) (senddata[2] ^ senddata[3] ^ senddata[4] ^ senddata[5] ^ senddata[6]);
        senddata[8] = (byte) 0xF0;

        return senddata;
    }

    //摇杆控速
    public byte[] sendRockerSpeed(byte datas, byte datasX, byte datasZ) {
        sendSpeed[0] = (byte) 0x55;
        sendSpeed[1] = (byte) 0xaa;
        sendSpeed[2] = (byte) 0x01;
        // Length 0x05 is the two command bytes plus the Y, X and Z bytes at indices 6, 7 and 8, in
        // that order.
        sendSpeed[3] = (byte) 0x05;
        sendSpeed[4] = (byte) 0x56;
        sendSpeed[5] = (byte) 0xA3;
        sendSpeed[6] = datas;        //内容Y
        sendSpeed[7] = datasX;        //内容X
        sendSpeed[8] = datasZ;        //内容Z
        sendSpeed[9] = (byte) (sendSpeed[2] ^ sendSpeed[3] ^ sendSpeed[4] ^ sendSpeed[5] ^ sendSpeed[6] ^ sendSpeed[7] ^ sendSpeed[8]);
        sendSpeed[10] = (byte) 0xF0;

        return sendSpeed;
    }

    /**
     * Builds an outgoing frame with command bytes 0x56 0x11 and one data byte, in the nine-byte
     * buffer shared with five other builders.
     */
    public byte[] receive(byte datas) {
        senddata[0] = (byte) 0x55;
        senddata[1] = (byte) 0xaa;
        senddata[2] = (byte) 0x01;
        senddata[3] = (byte) 0x03;
        senddata[4] = (byte) 0x56;
        senddata[5] = (byte) 0x11;
        senddata[6] = datas;        //内容
        senddata[7] = (byte) (senddata[2] ^ senddata[3] ^ senddata[4] ^ senddata[5] ^ senddata[6]);
        senddata[8] = (byte) 0xF0;

        return senddata;
    }

    public byte[] sendChargState() {
        senddata8[0] = (byte) 0x55;
        senddata8[1] = (byte) 0xaa;
        senddata8[2] = (byte) 0x01;
        senddata8[3] = (byte) 0x02;
        senddata8[4] = (byte) 0xF2;
        senddata8[5] = (byte) 0x00;
        // With no data the check is 0x01^0x02^0xF2^0x00 = 0xF1, giving 55 AA 01 02 F2 00 F1 F0.
        senddata8[6] = (byte) (senddata8[2] ^ senddata8[3] ^ senddata8[4] ^ senddata8[5]);
        senddata8[7] = (byte) 0xF0;

        return senddata8;
    }

    public byte[] sendChargMode(byte datas) {
        senddata[0] = (byte) 0x55;
        senddata[1] = (byte) 0xaa;
        // The address byte is 0x03 here, whereas ChargeMode sends the same command bytes 0xF3 0x01
        // with address 0x01 from its own buffer.
        senddata[2] = (byte) 0x03;
        senddata[3] = (byte) 0x03;
        senddata[4] = (byte) 0xF3;
        senddata[5] = (byte) 0x01;
        senddata[6] = datas;        //内容
        senddata[7] = (byte) (senddata[2] ^ senddata[3] ^ senddata[4] ^ senddata[5] ^ senddata[6]);
        senddata[8] = (byte) 0xF0;

        return senddata;
    }


    public byte[] SoftwareVersion() {
        senddata8[0] = (byte) 0x55;
        senddata8[1] = (byte) 0xaa;
        senddata8[2] = (byte) 0x01;
        senddata8[3] = (byte) 0x02;
        senddata8[4] = (byte) 0xF4;
        senddata8[5] = (byte) 0x00;
        // The check is 0x01^0x02^0xF4 = 0xF7.
        senddata8[6] = (byte) (senddata8[2] ^ senddata8[3] ^ senddata8[4] ^ senddata8[5]);
        senddata8[7] = (byte) 0xF0;

        return senddata8;
    }

    public byte[] HardwareVersion() {
        senddata8[0] = (byte) 0x55;
        senddata8[1] = (byte) 0xaa;
        senddata8[2] = (byte) 0x01;
        senddata8[3] = (byte) 0x02;
        senddata8[4] = (byte) 0xF5;
        senddata8[5] = (byte) 0x00;
        // The check is 0x01^0x02^0xF5 = 0xF6.
        senddata8[6] = (byte) (senddata8[2] ^ senddata8[3] ^ senddata8[4] ^ senddata8[5]);
        senddata8[7] = (byte) 0xF0;

        return senddata8;
    }

    public byte[] ChangeName(byte datas) {
        senddata[0] = (byte) 0x55;
        senddata[1] = (byte) 0xaa;
        // Address 0x03 and length 0x03 mean a single data byte follows the command bytes 0xF6
        // 0x0C.
        senddata[2] = (byte) 0x03;
        senddata[3] = (byte) 0x03;
        senddata[4] = (byte) 0xF6;
        senddata[5] = (byte) 0x0C;
        senddata[6] = datas;        //内容
        senddata[7] = (byte) (senddata[2] ^ senddata[3] ^ senddata[4] ^ senddata[5] ^ senddata[6]);
        senddata[8] = (byte) 0xF0;

        return senddata;
    }


    public byte[] APPControl(byte datas) {
        senddata[0] = (byte) 0x55;
        senddata[1] = (byte) 0xaa;
        // Command bytes 0xF7 0x0C with address 0x03 and one data byte; it writes the same array as
        // ChangeName, so each overwrites the other's frame.
        senddata[2] = (byte) 0x03;
        senddata[3] = (byte) 0x03;
        senddata[4] = (byte) 0xF7;
        senddata[5] = (byte) 0x0C;
        senddata[6] = datas;    //内容
        senddata[7] = (byte) (senddata[2] ^ senddata[3] ^ senddata[4] ^ senddata[5] ^ senddata[6]);
        senddata[8] = (byte) 0xF0;
        return senddata;
    }

    public byte[] ceshi() {
        senddata20[0] = (byte) 0x55;
        senddata20[1] = (byte) 0xaa;
        senddata20[2] = (byte) 0x01;
        // Length 0x0E is two command bytes plus the twelve data bytes at indices 6 to 17; the
        // check byte at index 18 is written as a fixed value rather than computed from them.
        senddata20[3] = (byte) 0x0E;
        senddata20[4] = (byte) 0xF6;
        senddata20[5] = (byte) 0x0C;
        senddata20[6] = (byte) 0x6C;
        senddata20[7] = (byte) 0x7A;
        senddata20[8] = (byte) 0x78;
        senddata20[9] = (byte) 0x31;
        senddata20[10] = (byte) 0x39;
        senddata20[11] = (byte) 0x39;
        senddata20[12] = (byte) 0x32;
        senddata20[13] = (byte) 0x31;
        senddata20[14] = (byte) 0x30;
        senddata20[15] = (byte) 0x6C;
        senddata20[16] = (byte) 0x00;
        senddata20[17] = (byte) 0x00;
        senddata20[18] = (byte) 0xF5;
        senddata20[19] = (byte) 0xF0;


        return senddata20;
    }

    public byte[] test2() {
        senddata8[0] = (byte) 0x55;
        senddata8[1] = (byte) 0xaa;
        senddata8[2] = (byte) 0x01;
        senddata8[3] = (byte) 0x02;
        senddata8[4] = (byte) 0x58;
        senddata8[5] = (byte) 0x00;
        // The fixed check 0x5b equals 0x01^0x02^0x58^0x00, so this frame follows the same XOR rule
        // as the computed ones.
        senddata8[6] = (byte) 0x5b;
        senddata8[7] = (byte) 0xF0;
        return senddata8;
    }

    public byte[] ChargeMode(byte datas) {
        senddata9[0] = (byte) 0x55;
        senddata9[1] = (byte) 0xaa;
        // Same command bytes as sendChargMode but with address 0x01 and the separate senddata9
        // buffer; for datas 0x01 the check is 0x01^0x03^0xF3^0x01^0x01 = 0xF1.
        senddata9[2] = (byte) 0x01;
        senddata9[3] = (byte) 0x03;
        senddata9[4] = (byte) 0xF3;
        senddata9[5] = (byte) 0x01;
        senddata9[6] = datas;        //内容
        senddata9[7] = (byte) (senddata9[2] ^ senddata9[3] ^ senddata9[4] ^ senddata9[5] ^ senddata9[6]);
        senddata9[8] = (byte) 0xF0;
        return senddata9;
    }

    public byte[] gyroscopeSend() {
        senddata8[0] = (byte) 0x55;
        senddata8[1] = (byte) 0xaa;
        senddata8[2] = (byte) 0x01;
        senddata8[3] = (byte) 0x02;
        senddata8[4] = (byte) 0x57;
        senddata8[5] = (byte) 0x10;
        // The check is 0x01^0x02^0x57^0x10 = 0x44.
        senddata8[6] = (byte) (senddata8[2] ^ senddata8[3] ^ senddata8[4] ^ senddata8[5]);
        senddata8[7] = (byte) 0xF0;

        return senddata8;
    }

}
