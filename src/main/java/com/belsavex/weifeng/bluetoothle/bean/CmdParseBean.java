package com.belsavex.weifeng.bluetoothle.bean;

/**
 * Holds one parsed frame. The CDP_ positions have the same values as CamCMD's SINGLE_TLV_ offsets.
 */
public class CmdParseBean {

    public int state = 0;
    public static final int Frame_Cmd = 0,
            Frame_Ack = 1;

    public int type = Frame_Ack;

    // 命令最少7个字节
    public static final int CDP_Head1 = 0;  // 0xAA
    public static final int CDP_Head2 = 1;  // 0xBB
    public static final int CDP_Cmd = 2;    // Cmd

    //-->命令的参数长度(CDP_Arg)
    public static final int CDP_Len_H = 3;  // size H
    public static final int CDP_Len_L = 4;  // size L

    //-->Commands begin
    public static final int CDP_Arg = 5;  // args begin

    //-->CDP_Arg+CDP_Len end. 0 or Crc begin
    public static final int CDP_Crc = 6;  // crc or next command.

    /**
     * Size matches CamCMD.MAX_LEN; the parser rejects lengths whose len + 3 stored bytes would not
     * fit.
     */
    public final byte[] buf = new byte[300];
    public byte ack;
    public byte cmd;
    public short len;



    public int count = 0;

    public byte crc;
    public byte[] payload;
}
