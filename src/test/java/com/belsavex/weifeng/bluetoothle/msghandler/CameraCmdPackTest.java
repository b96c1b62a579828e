package com.belsavex.weifeng.bluetoothle.msghandler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

/** Request frames AA BB cmd len_lo len_hi payload crc as the commands build them. */
public class CameraCmdPackTest {

    @Test
    public void autoTurnSwitchSendsItsEnableByte() {
        byte[] frame = new CameraCmdPack.Cmd_0e_auto_turn_msg(CameraCmdPack.Cmd_0e_auto_turn_msg.FUNC0_AUTO_TURN_SWITCH, (byte) 1).packSelf();

        assertArrayEquals(new byte[]{(byte) 0xAA, (byte) 0xBB, 0x0E, 2, 0, 0, 1}, Arrays.copyOf(frame, 7));
    }

    @Test
    public void requestParamSendsCmd0x15() {
        byte[] frame = new CameraCmdPack.Cmd_15_request_param_msg().packSelf();

        assertEquals(0x15, frame[2]);
        assertEquals(6, frame.length);
    }
}
