package com.belsavex.weifeng.manager;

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
     * Keeps the two check bytes the gimbal reported; they are valid when the gimbal named a product
     * (not both zero).
     */
    public static boolean setCheckBytes(byte[] twoBytes) {
        checkBytes = twoBytes.clone();
        return twoBytes.length == 2 && (twoBytes[0] != 0 || twoBytes[1] != 0);
    }
}
