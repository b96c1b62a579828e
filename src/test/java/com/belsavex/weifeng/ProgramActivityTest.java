/*
 * Tests the firmware programming screen over a fake gimbal that answers like three boards at
 * addresses 1, 2 and 4. answer plays the board side. It keeps float and string parameters in maps
 * keyed "addr/id", stores parameter sets and replies to requests for one board or several. It also
 * acts as a YModem receiver: it counts blocks, keeps their bytes, and NAKs the first end of
 * transmission and ACKs the second. open and clickStart each act and then pass answer to
 * gimbal.answerUntilQuiet, so the tests read the maps only after that exchange has run. The
 * boolean fields switch parts of the receiver off to reach the timeout paths.
 */
package com.belsavex.weifeng;

import static com.belsavex.weifeng.Texts.text;
import static com.belsavex.weifeng.Texts.toastText;
import static org.junit.Assert.*;

import android.view.KeyEvent;
import android.view.View;
import android.widget.*;

import com.belsavex.weifeng.activity.ProgramActivity;
import com.belsavex.weifeng.bluetoothle.WFYmodem.WFYmodem;
import com.belsavex.weifeng.bluetoothle.clibrary.single_tlv_frame.Single_Tlv_Message_Typedef;
import com.belsavex.weifeng.bluetoothle.clibrary.single_tlv_message.*;
import com.belsavex.weifeng.bluetoothle.msghandler.MobileCmdPack;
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
import java.lang.reflect.Field;
import java.nio.*;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class ProgramActivityTest {
    private FakeGimbal gimbal;
    private ActivityController<ProgramActivity> controller;
    private ProgramActivity activity;
    /** The boards' parameters by "addr/id": floats and strings. */
    private final Map<String, Float> floats = new HashMap<>();
    private final Map<String, String> strings = new HashMap<>();
    /**
     * Bytes each board address received through YModem blocks, in arrival order, padding included.
     */
    private final Map<Integer, ByteArrayOutputStream> received = new HashMap<>();
    /**
     * Block count per address. After each block is added, its sequence byte must equal the count,
     * so numbering is checked to start at 1 with no gaps.
     */
    private final Map<Integer, Integer> blocks = new HashMap<>();
    /**
     * When false, ymodem sends nothing, so every reply the app waits for is withheld.
     */
    private boolean ymodemAnswers = true;
    /**
     * Tells the first end of transmission after a start from the repeated one; a start command
     * clears it.
     */
    private boolean firstEotSeen;
    /**
     * When false, sets of parameter 0x28 (40, the upgrade process flag) are dropped, as if the
     * board ignored them.
     */
    private boolean takesUpgradeProcess = true;

    @Before
    public void setUp() {
        gimbal = FakeGimbal.inRange();
        // The gimbal is connected before any activity is built, so the screen finds a live link on
        // create.
        BaseActivityTest.connect(gimbal);
        // All three boards start at 1.0.0, and board 4 is then raised above its file. That leaves
        // only boards 1 and 2 to be flashed.
        for (int addr : new int[]{1, 2, 4}) {
            floats.put(addr + "/1", 21930f); // IAP_APP_FLAG: run the app
            strings.put(addr + "/3", "BL1.0");
            strings.put(addr + "/4", "1.0.0");
        }
        floats.put("1/40", 0f); // upgrade process flag
        strings.put("1/6", "WF-P3");
        strings.put("4/4", "1.3.0"); // newer than the pitch file's 1.1.0
    }

    @After
    public void tearDown() {
        // controller is null when a test fails before open. BleManager is destroyed so its
        // connection does not carry into the next test.
        if (controller != null) controller.pause().stop().destroy();
        BleManager.getInstance().destroy();
    }

    private void open() {
        controller = Robolectric.buildActivity(ProgramActivity.class).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
        gimbal.answerUntilQuiet(this::answer);
    }

    /** Answers one frame as the boards do: parameters, the reset command and the YModem receiver. */
    private void answer(Single_Tlv_Message_Typedef.ByReference frame) {
        // Every handled payload starts with the address byte and a little-endian short id at
        // offsets 0 and 1. A set's float sits at offset 3, while block and command frames use the
        // byte at offset 2.
        ByteBuffer in = ByteBuffer.wrap(frame.payload).order(ByteOrder.LITTLE_ENDIAN);
        int addr = in.get(0), id = in.getShort(1);
        switch (frame.msgid) {
            case 0x0E: // param set
                if (id != 0x28 || takesUpgradeProcess) floats.put(addr + "/" + id, in.getFloat(3));
                break;
            case 0x0F: // param request; address 7 asks all three boards
            case 0x12: // string param request
                for (int board : new int[]{1, 2, 4}) {
                    String key = board + "/" + id;
                    // addr is a bit mask over the boards. For example, 5 selects boards 1 and 4
                    // but not 2. A board with no entry under the key sends no reply at all.
                    if ((addr & board) == 0 || !(frame.msgid == 0x0F ? floats : strings).containsKey(key)) continue;
                    Single_Tlv_Message_Typedef.ByReference out = new Single_Tlv_Message_Typedef.ByReference();
                    if (frame.msgid == 0x0F) {
                        tlv_param_value_t.ByReference value = new tlv_param_value_t.ByReference();
                        value.param_addr = (byte) board;
                        value.param_id = (short) id;
                        value.param_value = floats.get(key);
                        gimbal.send(MobileCmdPack.Tlv_Param_Value_Msg_Encode(out, value));
                    } else {
                        tlv_string_param_value_t.ByReference value = new tlv_string_param_value_t.ByReference();
                        value.param_addr = (byte) board;
                        value.param_id = (short) id;
                        byte[] text = strings.get(key).getBytes();
                        // The text is copied into the front of the struct's value array; the rest
                        // of that array is left as it was.
                        System.arraycopy(text, 0, value.param_value, 0, text.length);
                        gimbal.send(MobileCmdPack.Tlv_String_Param_Value_Msg_Encode(out, value));
                    }
                }
                break;
            case 0x14: // YModem file info
                // File info gets an ACK followed by 'C', which asks the sender for the first
                // block.
                ymodem(addr, 2);
                ymodem(addr, 0);
                break;
            case 0x15: // YModem block: addr s16, seq, ~seq, 1024 bytes
                blocks.merge(addr, 1, Integer::sum);
                // A repeated or skipped block makes the sequence byte differ from the count and
                // fails the test.
                assertEquals(blocks.get(addr).intValue(), in.get(2));
                // Skips the 4 header bytes (address, seq and ~seq) and keeps all 1024 data bytes.
                // That is why the expected files are padded to whole blocks.
                received.computeIfAbsent(addr, a -> new ByteArrayOutputStream()).write(frame.payload, 4, 1024);
                ymodem(addr, 2);
                break;
            case 0x16: // YModem command: 5 start, 1 end of transmission (NAK the first, ACK the second)
                int cmd = in.get(2);
                if (cmd == 5) {
                    firstEotSeen = false;
                    ymodem(addr, 0);
                } else if (cmd == 1) {
                    // The first EOT gets NAK (3) and the second gets ACK (2). Only after the ACK
                    // does the board report 1.1.0 as its string parameter 4.
                    ymodem(addr, firstEotSeen ? 2 : 3);
                    if (firstEotSeen) strings.put(addr + "/4", "1.1.0"); // the board now runs the file
                    firstEotSeen = true;
                }
                break;
        }
    }

    /** Sends a YModem reply: 0 'C', 2 ACK, 3 NAK. */
    private void ymodem(int addr, int cmd) {
        // With answers off, each reply path through here goes quiet, which is how the timeout test
        // stalls the transfer.
        if (!ymodemAnswers) return;
        tlv_ymodem_cmd_t.ByReference reply = new tlv_ymodem_cmd_t.ByReference();
        reply.addr = (short) addr;
        reply.cmd = (byte) cmd;
        gimbal.send(MobileCmdPack.Tlv_Ymodem_Cmd_Msg_Encode(new Single_Tlv_Message_Typedef.ByReference(), reply));
    }

    private void clickStart() {
        activity.findViewById(R.id.start_programing_bt).performClick();
        ShadowLooper.idleMainLooper();
        gimbal.answerUntilQuiet(this::answer);
    }

    /**
     * Pads the asset with zeros, or cuts it, to the length of whole blocks, which is what the
     * receiver collects.
     */
    private static byte[] asset(String name, int paddedLength) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
            return Arrays.copyOf(in.readAllBytes(), paddedLength);
        }
    }

    @Test
    public void showsVersionsThenSendsEachOlderBoardItsWholeFileAndHoldsSuccess() throws Exception {
        open();
        assertEquals("WF-P3", text(activity, R.id.device_name));
        assertEquals("1.0.0", text(activity, R.id.joystick_versions));
        assertEquals("1.3.0", text(activity, R.id.ahrs_versions));

        clickStart();
        assertEquals(1, blocks.get(1).intValue()); // 1024 bytes: one block, no empty one after it
        assertArrayEquals(asset("firmware_yaw.fw", 1024), received.get(1).toByteArray());
        // firmware_roll.fw needs two blocks, so it is compared padded to 2048 bytes.
        assertEquals(2, blocks.get(2).intValue());
        assertArrayEquals(asset("firmware_roll.fw", 2048), received.get(2).toByteArray());
        assertFalse(blocks.containsKey(4));
        // After flashing, board 2's parameter 1 must hold the app run value again.
        assertEquals(21930f, floats.get("2/1"), 0f);
        // The upgrade process flag, parameter 40 of board 1, must end at 2.
        assertEquals(2f, floats.get("1/40"), 0f);
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progressbar_pb)).getProgress());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.upgrade_success_tv).getVisibility());

        // A second start, now that the flashed boards report the version the receiver set, finds
        // nothing to send.
        clickStart();
        assertEquals("The gimbal is up to date", toastText());
    }

    @Test
    public void anUnconfirmedUpgradeStartTimesOutAndTheCheckCanRunAgain() {
        // Board 1 drops every set of the upgrade process flag, so the start is never confirmed.
        takesUpgradeProcess = false;
        open();
        clickStart();
        // Runs the timer body directly six times, covering 60 s of 10 s ticks without a real
        // timer.
        for (int tick = 0; tick < 6; tick++) activity.requestTimerRun(); // what its 10 s timer runs
        clickStart();
        // After the timeout, a new start gets the wait-for-version-check toast, so the check has
        // run again.
        assertEquals(activity.getString(R.string.wait_firmware_check_version), toastText());
    }

    @Test
    public void aGimbalThatStopsAnsweringEndsInATimeout() throws Exception {
        // With YModem replies off, the transfer stalls after the app's first YModem frame.
        ymodemAnswers = false;
        open();
        clickStart();
        // Back during the stalled upgrade shows the leave-anyway dialog.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("The upgrade is not finished. Leave anyway?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_normal_content)).getText().toString());

        // ymodelTool is private, so reflection is used to reach its timeout body. Six runs cover
        // 90 s of the 15 s timer.
        Field field = ProgramActivity.class.getDeclaredField("ymodelTool");
        field.setAccessible(true);
        WFYmodem ymodem = (WFYmodem) field.get(activity);
        for (int tick = 0; tick < 6; tick++) {
            ymodem.timeOutTimerRun(); // what its 15 s timer runs
        }
        // Lets anything the timeout queued on the main looper run before the toast is read.
        ShadowLooper.idleMainLooper();
        assertEquals("The gimbal stopped answering: the upgrade timed out", toastText());
    }
}
