/*
 * Tests the packet-based firmware upgrade screen over a fake gimbal that plays three boards at
 * addresses 1, 2 and 4. boards holds each board's reported software and hardware versions as
 * packed ints. answer replies to the info request, the upgrade request, the file info and each
 * 32-byte data packet, and records lengths, received bytes and packet indices per board. open sets
 * the static product style before building the activity, and that style decides which style's
 * files are compared. open and clickStart then pass answer to gimbal.answerUntilQuiet, and the
 * tests read the maps and screen texts afterwards.
 */
package com.belsavex.weifeng;

import static com.belsavex.weifeng.Texts.text;
import static com.belsavex.weifeng.Texts.toastText;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.*;

import com.belsavex.weifeng.activity.UpgradeActivity;
import com.belsavex.weifeng.bluetoothle.clibrary.WFUpgradeFileInfo;
import com.belsavex.weifeng.bluetoothle.clibrary.single_tlv_frame.Single_Tlv_Message_Typedef;
import com.belsavex.weifeng.bluetoothle.clibrary.single_tlv_message.*;
import com.belsavex.weifeng.bluetoothle.msghandler.MobileCmdPack;
import com.belsavex.weifeng.manager.GimbalProductManager;
import com.clj.fastble.BleManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.*;
import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class UpgradeActivityTest {
    private FakeGimbal gimbal;
    private ActivityController<UpgradeActivity> controller;
    private UpgradeActivity activity;
    /** Per board address: the software and hardware version it reports. */
    private final Map<Integer, int[]> boards = new HashMap<>();
    /**
     * The image length each board was told in file info; a board that never got file info has no
     * entry.
     */
    private final Map<Integer, Integer> imageLength = new HashMap<>();
    private final Map<Integer, ByteArrayOutputStream> flashed = new HashMap<>();
    /**
     * Indices of the data packets each board received, in order, so gaps or repeats show.
     */
    private final Map<Integer, List<Integer>> packetIndices = new HashMap<>();

    @Before
    public void setUp() {
        gimbal = FakeGimbal.inRange();
        BaseActivityTest.connect(gimbal);
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        BleManager.getInstance().destroy();
    }

    private void open(int productStyle) {
        // The field is static, so it must be set before the activity is built, and its value
        // persists into later tests.
        GimbalProductManager.currProductStyle = (byte) productStyle;
        controller = Robolectric.buildActivity(UpgradeActivity.class).setup();
        activity = controller.get();
        // 300 ms of looper time lets the activity's first requests go out before the boards
        // answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        gimbal.answerUntilQuiet(this::answer);
    }

    /** Answers one frame as the boards do: versions, upgrade request, file info and data packets. */
    private void answer(Single_Tlv_Message_Typedef.ByReference frame) {
        ByteBuffer in = ByteBuffer.wrap(frame.payload).order(ByteOrder.LITTLE_ENDIAN);
        byte addr = in.get(0);
        // Each handled payload starts with the board address, which selects the versions this
        // board reports.
        int[] board = boards.get((int) addr);
        Single_Tlv_Message_Typedef.ByReference out = new Single_Tlv_Message_Typedef.ByReference();
        // Masked to 0..255 so that ids such as 0xF7 match even if msgid holds them as a signed
        // byte.
        switch (frame.msgid & 0xFF) {
            case 0x18: // obtain info
                tlv_obtain_info_ack_t.ByReference info = new tlv_obtain_info_ack_t.ByReference();
                info.addr = addr;
                info.sw_ver = board[0];
                info.hw_ver = board[1];
                // The serial text is zero-padded to 12 bytes.
                info.sn = Arrays.copyOf("P3-0001".getBytes(), 12);
                gimbal.send(MobileCmdPack.Tlv_Obtain_Info_Ack_Msg_Encode(out, info));
                break;
            case 0xF7: // upgrade request: the board enters its boot loader
                tlv_upgrade_req_ack_t.ByReference reqAck = new tlv_upgrade_req_ack_t.ByReference();
                reqAck.addr = addr;
                reqAck.sw_ver = board[0];
                reqAck.hw_ver = board[1];
                gimbal.send(MobileCmdPack.Tlv_Upgrade_Req_Ack_Msg_Encode(out, reqAck));
                break;
            case 0xF8: // file info: addr, sw, hw, length; ack 0 when the hardware differs
                // The payload holds the address, then software version, hardware version at offset
                // 5 and image length at offset 9.
                imageLength.put((int) addr, in.getInt(9));
                tlv_upgrade_info_ack_t.ByReference infoAck = new tlv_upgrade_info_ack_t.ByReference();
                infoAck.addr = addr;
                // ack is 1 only when the file's hardware version equals the board's, and 0
                // otherwise.
                infoAck.ack = (byte) (in.getInt(5) == board[1] ? 1 : 0);
                gimbal.send(MobileCmdPack.Tlv_Upgrade_Info_Ack_Msg_Encode(out, infoAck));
                break;
            case 0xF9: // data: addr, index, 32 bytes; the ack names the next index, the last one is finished
                // Packets are 32 bytes and the last carries only the remainder. For example, a
                // 100-byte image gives indices 0 to 3, and the last packet writes 100 - 96 = 4
                // bytes.
                int index = in.getShort(1), length = imageLength.get((int) addr);
                packetIndices.computeIfAbsent((int) addr, a -> new ArrayList<>()).add(index);
                flashed.computeIfAbsent((int) addr, a -> new ByteArrayOutputStream()).write(frame.payload, 3, Math.min(32, length - index * 32));
                // While data remains, the ack names the next index. After the packet that reaches
                // the length, a finish with result 1 is sent instead.
                if ((index + 1) * 32 < length) {
                    tlv_upgrade_data_pack_ack_t.ByReference dataAck = new tlv_upgrade_data_pack_ack_t.ByReference();
                    dataAck.addr = addr;
                    dataAck.index = (short) (index + 1);
                    gimbal.send(MobileCmdPack.Tlv_Upgrade_Data_Pack_Ack_Msg_Encode(out, dataAck));
                } else {
                    tlv_upgrade_finish_t.ByReference finish = new tlv_upgrade_finish_t.ByReference();
                    finish.addr = addr;
                    finish.result = 1;
                    gimbal.send(MobileCmdPack.Tlv_Upgrade_Finish_Msg_Encode(out, finish));
                }
                break;
        }
    }

    private void clickStart() {
        activity.findViewById(R.id.start_programing_bt).performClick();
        ShadowLooper.idleMainLooper();
        gimbal.answerUntilQuiet(this::answer);
    }

    private static byte[] image(String asset) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(asset)) {
            byte[] file = in.readAllBytes();
            // The board's image is the file without its header, which is what the data packets
            // must carry.
            return Arrays.copyOfRange(file, WFUpgradeFileInfo.HEADER_LENGTH, file.length);
        }
    }

    @Test
    public void showsVersionsAndUpgradesTheOlderBoardsPacketByPacket() throws Exception {
        // Board 2 already runs its file's version and gets no data. Boards 1 and 4 are older, and
        // 0x01010005 shows on screen as 1.1.5.
        boards.put(1, new int[]{0x01010000, 0x01000000});
        boards.put(2, new int[]{0x01020000, 0x01000000}); // the version of its file
        boards.put(4, new int[]{0x01010005, 0x01000000});
        // Style 3 selects the upgrade/style3 assets.
        open(3);
        assertEquals("P3", text(activity, R.id.device_name));
        assertEquals("1.1.0", text(activity, R.id.joystick_versions));
        assertEquals("1.2.0", text(activity, R.id.motor_versions));
        assertEquals("1.1.5", text(activity, R.id.ahrs_versions));
        assertEquals("Needs upgrade", text(activity, R.id.joystick_versions_need_upgrade));
        assertEquals("Latest version", text(activity, R.id.motor_versions_need_upgrade));
        assertEquals("Start upgrade", text(activity, R.id.start_programing_bt));

        clickStart();
        // The resend timer runs, so a lost frame would be sent again.
        assertTrue(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("request_again_timer")));
        assertArrayEquals(image("upgrade/style3_ahrs.bin"), flashed.get(4).toByteArray());
        assertArrayEquals(image("upgrade/style3_joystick.bin"), flashed.get(1).toByteArray());
        // Four packets, 0 to 3, mean the ahrs image is 97 to 128 bytes long.
        assertEquals(Arrays.asList(0, 1, 2, 3), packetIndices.get(4));
        // Seven packets mean the joystick image is 193 to 224 bytes long.
        assertEquals(7, packetIndices.get(1).size());
        assertFalse(flashed.containsKey(2));
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progressbar_pb)).getProgress());
        assertEquals("100%", text(activity, R.id.progress_tv));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.upgrade_success_tv).getVisibility());
        assertEquals("All boards upgraded", text(activity, R.id.upgrade_success_tv));
        assertEquals("Latest version", text(activity, R.id.ahrs_versions_need_upgrade));
    }

    @Test
    public void versionsCompareInOrderAndAHardwareMismatchStopsTheUpgrade() {
        // Files of style 1: software 1.1.3, hardware 0x01000000.
        boards.put(1, new int[]{0x01020000, 0x01000000}); // newer, though its patch number is lower
        // 0x01000009 reads as 1.0.9, older than the file's 1.1.3 even though its last field is
        // higher.
        boards.put(2, new int[]{0x01000009, 0x01000000});
        // Board 4's hardware differs from the files' 0x01000000, so its row says it cannot be
        // upgraded.
        boards.put(4, new int[]{0x01000000, 0x02000000});
        open(1);
        assertEquals("Latest version", text(activity, R.id.joystick_versions_need_upgrade));
        assertEquals("Needs upgrade", text(activity, R.id.motor_versions_need_upgrade));
        assertEquals("Cannot upgrade: the hardware does not match", text(activity, R.id.ahrs_versions_need_upgrade));

        // Start stops on the mismatch: nothing is flashed, and board 2, though older, never gets
        // file info.
        clickStart();
        assertEquals("The hardware does not match the firmware", toastText());
        assertTrue(flashed.isEmpty());
        assertNull(imageLength.get(2));

        // Back with the upgrade unfinished asks for confirmation and keeps the activity open.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        assertEquals("The upgrade is not finished. Leave anyway?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_normal_content)).getText().toString());
    }
}
