/*
 * Checks request frames that CameraCmdPack command classes build through packSelf: header,
 * command, length, payload and checksum bytes.
 */
package com.belsavex.weifeng.bluetoothle.msghandler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.belsavex.weifeng.bluetoothle.bean.SingleCamMessage;

import org.junit.Test;

import java.util.Arrays;

/** Request frames AA BB cmd len_lo len_hi payload crc as the commands build them. */
public class CameraCmdPackTest {

    @Test
    public void autoTurnSwitchSendsItsEnableByte() {
        byte[] frame = new CameraCmdPack.Cmd_0e_auto_turn_msg(CameraCmdPack.Cmd_0e_auto_turn_msg.FUNC0_AUTO_TURN_SWITCH, (byte) 1).packSelf();

        // The frame starts AA BB 0E, then a little-endian length of 2 and payload bytes 0 and 1;
        // the CRC after them is not compared.
        assertArrayEquals(new byte[]{(byte) 0xAA, (byte) 0xBB, 0x0E, 2, 0, 0, 1}, Arrays.copyOf(frame, 7));
    }

    @Test
    public void packingTwiceSendsTheSameFrame() {
        CameraCmdPack.Cmd_0e_auto_turn_msg msg = new CameraCmdPack.Cmd_0e_auto_turn_msg(CameraCmdPack.Cmd_0e_auto_turn_msg.FUNC0_AUTO_TURN_SWITCH, (byte) 1);

        // packSelf gives the same frame each time it is called on one message.
        assertArrayEquals(msg.packSelf(), msg.packSelf());
    }

    @Test
    public void speedSumAddsTheSentBytesOfANegativeSpeed() {
        byte[] frame = new CameraCmdPack.Cmd_04_extern_speed_ctrl_msg((byte) 3, (short) -300, (short) 0, (short) 0).packSelf();

        // With speed −300, byte 12 equals the signed bytes 6 and 7 added and wrapped to a byte, so
        // the sum uses the bytes as sent.
        assertEquals((byte) (frame[6] + frame[7]), frame[12]);
    }

    @Test
    public void monitorFlagsAndFloatArraysReadTheirOwnBytes() {
        CameraCmdPack.Cmd_0b_imu_monitor_msg monitor = new CameraCmdPack.Cmd_0b_imu_monitor_msg();
        monitor.flag[0] = 0x10; // roll follow on, motors off
        // getMotor_en keeps only one bit of flag[0]: 0x10 yields 0 and 0x08 yields 0x08.
        assertEquals(0, monitor.getMotor_en());
        monitor.flag[0] = 0x08;
        assertEquals(0x08, monitor.getMotor_en());

        float[] two = {1.5f, -2f};
        // floats2byte and bytes2float undo each other for these values.
        assertArrayEquals(two, SingleCamMessage.bytes2float(SingleCamMessage.floats2byte(two)), 0f);
    }

    @Test
    public void requestParamSendsCmd0x15() {
        byte[] frame = new CameraCmdPack.Cmd_15_request_param_msg().packSelf();

        assertEquals(0x15, frame[2]);
        // A request with no payload is six bytes: two header bytes, the command, two length bytes
        // and the CRC.
        assertEquals(6, frame.length);
    }
}
