/*
 * Feeds raw bytes to BluetoothLeDatasReceiver as BLE notifications and checks what reaches an
 * attached ObserverCmd. Camera replies built with FakeGimbal.cameraReply come out as
 * SingleCamMessage subclasses through onCameraData. Mobile TLV frames built by MobileCmdPack come
 * out through onMobileData. The receiver is a shared singleton, so the observer is attached before
 * each test and detached after it. The tests cover decoding, frames split across notifications,
 * bad checks and an empty payload.
 */
package com.belsavex.weifeng.bluetoothle.msghandler;

import static com.belsavex.weifeng.FakeGimbal.cameraReply;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belsavex.weifeng.Interface.ObserverCmd;
import com.belsavex.weifeng.bluetoothle.bean.SingleCamMessage;
import com.belsavex.weifeng.bluetoothle.clibrary.CLibrary;
import com.belsavex.weifeng.bluetoothle.clibrary.single_tlv_frame.Single_Tlv_Message_Typedef;
import com.belsavex.weifeng.bluetoothle.clibrary.single_tlv_message.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Frames of both gimbal kinds fed to the receiver as BLE notifications, read by an observer. */
public class BluetoothLeDatasReceiverTest {
    /**
     * The single receiver shared by all tests; attach and detach limit this observer to one test.
     */
    private final BluetoothLeDatasReceiver receiver = BluetoothLeDatasReceiver.getInstance();
    private final List<SingleCamMessage> cam = new ArrayList<>();
    private final List<Single_Tlv_Message_Typedef.ByReference> tlv = new ArrayList<>();
    /**
     * Collects decoded camera messages in cam and mobile frames in tlv, in arrival order.
     */
    private final ObserverCmd observer = new ObserverCmd() {
        @Override
        public void onCameraData(SingleCamMessage message) {
            cam.add(message);
        }

        @Override
        public void onMobileData(Single_Tlv_Message_Typedef.ByReference message) {
            // The receiver reuses its frame object, so keep a copy.
            Single_Tlv_Message_Typedef.ByReference copy = new Single_Tlv_Message_Typedef.ByReference();
            copy.msgid = message.msgid;
            copy.length = message.length;
            copy.payload = message.payload.clone();
            tlv.add(copy);
        }
    };

    @Before
    public void attach() {
        receiver.attach(observer);
    }

    @After
    public void detach() {
        receiver.detach(observer);
    }

    /**
     * Connect reply payload; its version number 1002003 reads back as "1.2.3" through
     * getTotalVersion.
     */
    private static final byte[] CONNECT = SingleCamMessage.autoPack((byte) 0, (byte) 1, new byte[]{0x7B, 0x10}, 1002003);
    /**
     * IMU monitor payload whose values are read back in the first test: temperature 250, acc z
     * 9.8, euler 10, −20, 300, gcu battery 80, gimbal state 2 and second flag byte 0x80.
     */
    private static final byte[] IMU = SingleCamMessage.autoPack((byte) 1, (byte) 0, 3, (short) 250,
            new float[]{0.1f, 0.2f, 9.8f}, new float[3], new float[3], new float[3],
            new short[]{10, -20, 300}, new short[3], new short[3], new short[3],
            (byte) 80, (byte) 70, (byte) 2, (byte) 0x26, new byte[]{0x11, (byte) 0x80});

    /**
     * Encodes a mobile param-value frame for address 4, id 0x1A and value 0.355, which the decode
     * test expects to get back.
     */
    private static byte[] paramValueFrame() {
        tlv_param_value_t.ByReference value = new tlv_param_value_t.ByReference();
        value.param_addr = 4;
        value.param_id = 0x1A;
        value.param_value = 0.355f;
        return MobileCmdPack.Tlv_Param_Value_Msg_Encode(new Single_Tlv_Message_Typedef.ByReference(), value);
    }

    @Test
    public void cameraRepliesReachObserverAsTheirMessages() {
        // cameraReply wraps each payload in a full frame for the given command.
        receiver.receiveData(cameraReply(0x00, CONNECT));
        receiver.receiveData(cameraReply(0x0B, IMU));

        assertEquals(2, cam.size());
        // The command byte picks the subclass: 0x00 yields Cmd_00_connect_msg and 0x0B yields
        // Cmd_0b_imu_monitor_msg.
        CameraCmdPack.Cmd_00_connect_msg connect = (CameraCmdPack.Cmd_00_connect_msg) cam.get(0);
        assertEquals(1, connect.userOrProfessional);
        assertArrayEquals(new byte[]{0x7B, 0x10}, connect.productType);
        assertEquals("1.2.3", connect.getTotalVersion());
        CameraCmdPack.Cmd_0b_imu_monitor_msg imu = (CameraCmdPack.Cmd_0b_imu_monitor_msg) cam.get(1);
        assertEquals(0x0B, imu.cmd);
        assertEquals(250, imu.temperature);
        assertEquals(9.8f, imu.acc[2], 0f);
        assertArrayEquals(new short[]{10, -20, 300}, imu.euler);
        assertEquals(80, imu.bat_level_gcu);
        assertEquals(2, imu.gimbal_state);
        assertEquals(2, imu.getRol_balance_state());
        assertEquals((byte) 0x80, imu.flag[1]);
    }

    @Test
    public void mobileFrameReachesObserverAndDecodesBack() {
        receiver.receiveData(paramValueFrame());

        assertEquals(1, tlv.size());
        // The param-value frame arrives as msgid 16, and decoding the copied payload through
        // CLibrary gives back the same address, id and value.
        assertEquals(16, tlv.get(0).msgid);
        tlv_param_value_t.ByReference back = new tlv_param_value_t.ByReference();
        CLibrary.INSTANCE.Tlv_Param_Value_Msg_Decode(tlv.get(0), back);
        assertEquals(4, back.param_addr);
        assertEquals(0x1A, back.param_id);
        assertEquals(0.355f, back.param_value, 0f);
    }

    @Test
    public void framesSplitAcrossNotificationsArriveOnce() {
        byte[] mobile = paramValueFrame();
        byte[] camera = cameraReply(0x00, CONNECT);
        // Joins both frames and feeds them in three slices: the first six bytes, then the rest of
        // the mobile frame plus four camera bytes, then the camera tail. Each frame's end
        // therefore arrives in a later notification than its start.
        byte[] both = new byte[mobile.length + camera.length];
        System.arraycopy(mobile, 0, both, 0, mobile.length);
        System.arraycopy(camera, 0, both, mobile.length, camera.length);

        receiver.receiveData(Arrays.copyOfRange(both, 0, 6));
        receiver.receiveData(Arrays.copyOfRange(both, 6, mobile.length + 4));
        receiver.receiveData(Arrays.copyOfRange(both, mobile.length + 4, both.length));

        // Each frame is delivered exactly once, after its last byte arrives.
        assertEquals(1, tlv.size());
        assertEquals(1, cam.size());
    }

    @Test
    public void framesWithABadCheckAreDropped() {
        byte[] mobile = paramValueFrame();
        byte[] badXor = mobile.clone();
        // Flipping a bit in the second-last byte breaks the mobile frame's xor, and the camera
        // frame's CRC is its last byte.
        badXor[badXor.length - 2] ^= 1;
        byte[] camera = cameraReply(0x00, CONNECT);
        byte[] badCrc = camera.clone();
        badCrc[badCrc.length - 1] ^= 1;

        receiver.receiveData(badXor);
        receiver.receiveData(badCrc);
        assertTrue(tlv.isEmpty());
        assertTrue(cam.isEmpty());

        // Valid frames sent right after the rejected ones still decode, so a dropped frame does
        // not block the ones that follow.
        receiver.receiveData(mobile);
        receiver.receiveData(camera);
        assertEquals(1, tlv.size());
        assertEquals(1, cam.size());
    }

    @Test
    public void zeroLengthCameraFrameHasEmptyPayload() {
        // With the IMU reply handled first, the empty connect reply must still decode to a
        // zero-length payload and zeroed fields, not leftover bytes.
        receiver.receiveData(cameraReply(0x0B, IMU));
        receiver.receiveData(cameraReply(0x00, null));

        CameraCmdPack.Cmd_00_connect_msg connect = (CameraCmdPack.Cmd_00_connect_msg) cam.get(1);
        assertEquals(0, connect.payload.length);
        assertEquals(0, connect.func);
        assertArrayEquals(new byte[2], connect.productType);
    }
}
