/*
 * Checks isBoardAppIsLatestVersion, which compares the board's reported swVersion with the version
 * in the file header held in byteContent; latest() builds a fresh board for each case.
 */
package com.belsavex.weifeng.bluetoothle.clibrary;

import static org.junit.Assert.*;

import org.junit.Test;

public class WFBoardInfomationTest {
    private static boolean latest(String boardVersion) {
        WFBoardInfomation board = new WFBoardInfomation(4);
        board.byteContent = new byte[]{0, 0, 1, 1, 0, 0, 0, 1, 0, 0, 0, 0}; // header: software 1.1.0
        board.swVersion = boardVersion;
        return board.isBoardAppIsLatestVersion();
    }

    @Test
    public void aBoardAtOrAboveItsFileIsLatestComparingMajorThenMinorThenPatch() {
        assertTrue(latest("1.1.0"));
        assertTrue(latest("2.0.0"));
        // 1.0.9 is below 1.1.0 because the minor part is compared before the patch part.
        assertFalse(latest("1.0.9"));
        assertFalse(latest(""));
    }
}
