package com.belsavex.weifeng.constant;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Mobile-gimbal frames 55 AA addr len cmd0 cmd1 data xor F0 as CmdList builds them. */
public class CmdListTest {

    @Test
    public void framesCarryTheirOwnCommandAndLength() {
        CmdList cmds = new CmdList();
        assertEquals((byte) 0xF5, cmds.HardwareVersion()[4]);
        byte[] name = cmds.ChangeName((byte) 1);
        assertEquals(name.length - 6, name[3]);
        byte[] control = cmds.APPControl((byte) 1);
        assertEquals(control.length - 6, control[3]);
    }
}
