package com.belsavex.weifeng.bluetoothle.clibrary;

/**
 * What the app knows of one of the mobile gimbal's boards (1 joystick, 2 motor, 4 AHRS): the
 * versions it reported ("" until it answers), its serial number, its IAP flag and where its upgrade
 * stands.
 */
public class WFBoardInfomation {
    /** IAP_APP_FLAG value that keeps the board in its boot loader after a reset. */
    public static final int IAP_APP_FLAG_RESET = 0;

    public int addr;
    /** The firmware file shipped for this board. */
    public byte[] byteContent;
    public int IapAppFlag = 0xFFFF;
    public String swVersion = "";
    public String hwVersion = "";
    public int swVersionInt;
    public int hwVersionInt;
    public byte[] board_sn = new byte[12];
    public boolean boardHWversionMatched;
    public boolean needUpgrade;
    public boolean isInBootLoaderMode;
    public boolean boardSWUpgradeFinished;

    public WFBoardInfomation(int addr) {
        this.addr = addr;
    }

    public boolean isIapAppFlagReset() {
        return IapAppFlag == IAP_APP_FLAG_RESET;
    }

    /** The board has answered the boot-loader version request since it was cleared. */
    public boolean isBoardInIap() {
        return !"".equals(hwVersion);
    }

    /**
     * The version the board reports is at or above the software version in the header of its file:
     * major, minor and patch compared in that order. A board that has not answered ("") is not.
     */
    public boolean isBoardAppIsLatestVersion() {
        if (byteContent == null || "".equals(swVersion)) {
            return false;
        }
        WFUpgradeFileInfo file = new WFUpgradeFileInfo((short) addr);
        file.setFileByteContent(byteContent);
        String[] board = swVersion.split("\\."), latest = file.fileSWVersionStr.split("\\.");
        for (int i = 0; i < latest.length; i++) {
            int diff = Integer.parseInt(board[i]) - Integer.parseInt(latest[i]);
            if (diff != 0) {
                return diff > 0;
            }
        }
        return true;
    }
}
