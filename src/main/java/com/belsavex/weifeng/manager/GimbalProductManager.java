package com.belsavex.weifeng.manager;

import com.belsavex.weifeng.R;

/**
 * What is known of the connected gimbal: its protocol, its product style and its check bytes.
 */
public class GimbalProductManager {
    /**
     * 0: the mobile gimbal's TLV protocol.
     */
    public static int currProtocol;
    public static byte currProductStyle;
    public static byte[] checkBytes;
    /**
     * The products 300, 310 and 710, in that order; productInstructions holds their instruction
     * layouts at the same index.
     */
    public static String[] productNames = {"Gimbal 300", "Gimbal 310", "Gimbal 710"};
    public static int[] productInstructions = {R.layout.instruction_300, R.layout.instruction_310, R.layout.instruction_710};

    /**
     * Firmware files in assets for UpgradeActivity: row 0 for product style 3, row 1 for styles 1
     * and 2; columns joystick (1), motor (2) and AHRS (4) board.
     */
    public static String[][] upgradeFiles = {
            {"upgrade/style3_joystick.bin", "upgrade/style3_motor.bin", "upgrade/style3_ahrs.bin"},
            {"upgrade/style1_joystick.bin", "upgrade/style1_motor.bin", "upgrade/style1_ahrs.bin"}};

    /**
     * Keeps the two check bytes the gimbal reported; they are valid when the gimbal named a product
     * (not both zero).
     */
    public static boolean setCheckBytes(byte[] twoBytes) {
        checkBytes = twoBytes.clone();
        return twoBytes.length == 2 && (twoBytes[0] != 0 || twoBytes[1] != 0);
    }
}
