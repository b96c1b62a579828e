package com.belsavex.weifeng.bluetoothle.clibrary;

import java.util.Arrays;

/**
 * One board's firmware file. The file starts with a 12-byte header, software version, hardware
 * version and image length (each a little-endian s32, as the TLV messages carry them), followed by
 * the image.
 */
public class WFUpgradeFileInfo {
    public static final int HEADER_LENGTH = 12;

    public short addr;
    private byte[] fileByteContent;
    public int fileSWVersionInt;
    public int fileHWVersionInt;
    public String fileSWVersionStr = "";
    public String fileHWVersionStr = "";
    public int fileFWLength;
    /** Index of the 32-byte chunk being sent. */
    public int needSendIndex;

    public WFUpgradeFileInfo(short addr) {
        this.addr = addr;
    }

    /** Reads the header of a whole file; a missing or too short file leaves no image. */
    public void setFileByteContent(byte[] content) {
        if (content == null || content.length < HEADER_LENGTH) {
            fileByteContent = null;
            return;
        }
        fileSWVersionInt = byteArrayToInt(Arrays.copyOfRange(content, 0, 4));
        fileHWVersionInt = byteArrayToInt(Arrays.copyOfRange(content, 4, 8));
        fileFWLength = byteArrayToInt(Arrays.copyOfRange(content, 8, 12));
        fileSWVersionStr = getFormatVersionStr(fileSWVersionInt);
        fileHWVersionStr = getFormatVersionStr(fileHWVersionInt);
        fileByteContent = Arrays.copyOfRange(content, HEADER_LENGTH, content.length);
    }

    /** The image, without the header. */
    public byte[] getFileByteContent() {
        return fileByteContent;
    }

    /** Bytes 3, 2 and 0 of a version are its major, minor and patch numbers: 0x01020003 is "1.2.3". */
    public static String getFormatVersionStr(int version) {
        return ((version >> 24) & 0xFF) + "." + ((version >> 16) & 0xFF) + "." + (version & 0xFF);
    }

    /** Little-endian: bytes[0] is the lowest byte. */
    public static int byteArrayToInt(byte[] bytes) {
        return (bytes[0] & 0xFF) | (bytes[1] & 0xFF) << 8 | (bytes[2] & 0xFF) << 16 | (bytes[3] & 0xFF) << 24;
    }
}
