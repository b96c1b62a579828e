/*
 * Exercises the gimbal control screen against a FakeGimbal. open() connects the fake, starts the
 * activity, idles 1100 ms and discards the startup writes. Each test then presses buttons, drags
 * the rocker or moves sliders and reads back the frames the app wrote. Feedback frames carrying
 * power, work and view mode drive what the screen shows. Every read empties the fake's record, so
 * each assertion sees only the writes since the last read. Most writes are TLV app-control frames,
 * read as action, yaw and pitch; with product style 0x10 the screen writes camera frames instead.
 */
package com.belsavex.weifeng;

import static com.belsavex.weifeng.Texts.text;
import static com.belsavex.weifeng.Texts.toastText;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.belsavex.weifeng.activity.GimbalControllerActivity;
import com.belsavex.weifeng.bluetoothle.bean.SingleCamMessage;
import com.belsavex.weifeng.bluetoothle.clibrary.single_tlv_frame.Single_Tlv_Message_Typedef;
import com.belsavex.weifeng.bluetoothle.clibrary.single_tlv_message.tlv_app_gimbal_fdb_t;
import com.belsavex.weifeng.bluetoothle.clibrary.single_tlv_message.tlv_param_value_t;
import com.belsavex.weifeng.bluetoothle.msghandler.CameraCmdPack;
import com.belsavex.weifeng.bluetoothle.msghandler.MobileCmdPack;
import com.belsavex.weifeng.manager.GimbalProductManager;
import com.clj.fastble.BleManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GimbalControllerActivityTest {
    private FakeGimbal gimbal;
    /**
     * Every started activity is kept so tearDown destroys each one, including screens a test opens
     * only to see its warning.
     */
    private final List<ActivityController<GimbalControllerActivity>> controllers = new ArrayList<>();
    private GimbalControllerActivity activity;

    @Before
    public void setUp() {
        gimbal = FakeGimbal.inRange();
        // currProductStyle is static and one test sets it to 0x10, so every test resets it to 0
        // before opening a screen.
        GimbalProductManager.currProductStyle = 0;
    }

    @After
    public void tearDown() {
        for (ActivityController<GimbalControllerActivity> c : controllers) c.pause().stop().destroy();
        BleManager.getInstance().destroy();
    }

    /** Opens the screen on a connected gimbal; drops the IMU request and waits for the rocker listener. */
    private void open() {
        BaseActivityTest.connect(gimbal);
        activity = start();
        // 1100 ms of main-looper time, after which the startup writes are dropped so the tests see
        // only their own frames.
        idle(1100);
        gimbal.takeWritten();
    }

    private GimbalControllerActivity start() {
        ActivityController<GimbalControllerActivity> c = Robolectric.buildActivity(GimbalControllerActivity.class).setup();
        controllers.add(c);
        return c.get();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private void feedback(int power, int work, int view) {
        tlv_app_gimbal_fdb_t.ByReference fdb = new tlv_app_gimbal_fdb_t.ByReference();
        fdb.power_mode = (byte) power;
        fdb.work_mode = (byte) work;
        fdb.view_mode = (byte) view;
        // Only the three mode fields are set; the 400 ms idle lets the screen apply the feedback
        // before the checks that follow.
        gimbal.send(MobileCmdPack.Tlv_App_Gimbal_Fdb_Msg_Encode(new Single_Tlv_Message_Typedef.ByReference(), fdb));
        idle(400);
    }

    private static ByteBuffer payload(Single_Tlv_Message_Typedef.ByReference frame, int msgid) {
        assertEquals(msgid, frame.msgid);
        // The view stops at frame.length, so no bytes past the frame's payload are read.
        return ByteBuffer.wrap(frame.payload, 0, frame.length).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** The app-control frames written since the last call, as "action,yaw,pitch". */
    private List<String> ctrlFrames() {
        List<String> out = new ArrayList<>();
        for (int[] c : gimbal.takeCtrlFrames()) out.add(c[0] + "," + c[1] + "," + c[2]);
        return out;
    }

    private int background(int id) {
        // The drawable's resource id is compared with the highlight and white ring selectors.
        return shadowOf(view(id).getBackground()).getCreatedFromResId();
    }

    private void touch(View v, int action, float dx, float dy) {
        // Coordinates are offsets from the view's centre; a negative dy is above it and a positive
        // dx to its right.
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, v.getWidth() / 2f + dx, v.getHeight() / 2f + dy, 0));
    }

    @Test
    public void startButtonFollowsThePowerModeAndSendsTheMatchingAction() {
        open();
        feedback(1, 1, 0);
        assertEquals(activity.getString(R.string.camera_open), text(activity, R.id.gimbal_start_switch_tv));
        assertEquals(R.drawable.ring_highlight_selector, background(R.id.gimbal_start_switch_tv));
        assertEquals(View.VISIBLE, view(R.id.gimbal_lock_mode_rel).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.switch_orientation_view).getVisibility());
        // Clicked while the power mode is 1; the frame this sends is read together with the later
        // one at the end.
        view(R.id.gimbal_start_switch_tv).performClick();
        feedback(3, 1, 0);
        assertEquals(activity.getString(R.string.stand_by), text(activity, R.id.gimbal_start_switch_tv));
        assertEquals(View.GONE, view(R.id.gimbal_full_follow_rel).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.switch_orientation_view).getVisibility());
        view(R.id.gimbal_start_switch_tv).performClick();
        idle(10);
        // At power mode 1 the button sends action 1; at power mode 3 it sends action 2.
        assertEquals(List.of("1,0,0", "2,0,0"), ctrlFrames());
    }

    @Test
    public void followModeButtonsSendTheirActionsAndFeedbackHighlightsTheReportedMode() {
        open();
        // Work mode 2 highlights full follow and work mode 0 highlights lock.
        feedback(1, 2, 0);
        assertEquals(R.drawable.ring_highlight_selector, background(R.id.gimbal_full_follow_tv));
        assertEquals(R.drawable.ring_white_selector, background(R.id.gimbal_lock_mode_tv));
        feedback(1, 0, 0);
        assertEquals(R.drawable.ring_highlight_selector, background(R.id.gimbal_lock_mode_tv));
        assertEquals(R.drawable.ring_white_selector, background(R.id.gimbal_full_follow_tv));
        // ButterKnife's click listener takes one click per main-loop pass.
        for (int id : new int[]{R.id.gimbal_lock_mode_tv, R.id.gimbal_semi_follow_tv, R.id.gimbal_full_follow_tv}) {
            view(id).performClick();
            idle(10);
        }
        // Lock, semi-follow and full follow send actions 8, 6 and 7.
        assertEquals(List.of("8,0,0", "6,0,0", "7,0,0"), ctrlFrames());
    }

    @Test
    public void orientationIconSendsTheSwitchAndTurnsWithTheReportedView() {
        open();
        feedback(1, 1, 0);
        View icon = view(R.id.switch_orientation_view);
        // Clicked at view mode 0, this sends action 4; the click at view mode 1 sends action 3.
        icon.performClick();
        feedback(1, 1, 1);
        // View mode 1 turns the icon to 90°, and view mode 0 turns it back to 0°.
        assertEquals(90f, icon.getRotation(), 0.01);
        icon.performClick();
        feedback(1, 1, 0);
        assertEquals(0f, icon.getRotation(), 0.01);
        assertEquals(List.of("4,0,0", "3,0,0"), ctrlFrames());
    }

    @Test
    public void joystickDragSendsSteppedSpeedsEveryCycleAndAStopOnRelease() {
        open();
        View rocker = view(R.id.rocker_control);
        touch(rocker, MotionEvent.ACTION_DOWN, 0, -50);
        idle(10);
        // Nothing is sent within 10 ms; the first speed frame comes after one cycle, within 110 ms
        // of the press.
        assertEquals(List.of(), ctrlFrames());
        idle(100);
        // 50 px above the centre gives pitch 3.
        assertEquals(List.of("0,0,3"), ctrlFrames());
        touch(rocker, MotionEvent.ACTION_MOVE, -500, 0);
        idle(100);
        // 500 px to the left gives yaw 7, so left is positive yaw here.
        assertEquals(List.of("0,7,0"), ctrlFrames());
        // Straight right, angle 0.
        touch(rocker, MotionEvent.ACTION_MOVE, 40, 0);
        idle(100);
        touch(rocker, MotionEvent.ACTION_MOVE, 0, 90);
        idle(100);
        // 40 px to the right gives yaw -3, and 90 px down gives pitch -7.
        assertEquals(List.of("0,-3,0", "0,0,-7"), ctrlFrames());
        touch(rocker, MotionEvent.ACTION_UP, 0, 90);
        idle(300);
        // Release sends a single frame with both speeds at 0.
        assertEquals(List.of("0,0,0"), ctrlFrames());
        view(R.id.gimbal_lock_mode_tv).performClick();
        idle(10);
        assertEquals(List.of("8,0,0"), ctrlFrames());
    }

    @Test
    public void cameraProductSendsSleepWakeOrdersAndSpeedFrames() {
        // Product style 0x10 makes the screen write camera frames instead of app-control frames.
        GimbalProductManager.currProductStyle = 0x10;
        open();
        gimbal.send(FakeGimbal.cameraReply(0x0B, SingleCamMessage.autoPack((byte) 1, (byte) 0, 3, (short) 250,
                new float[3], new float[3], new float[3], new float[3], new short[3], new short[3], new short[3], new short[3],
                (byte) 80, (byte) 70, (byte) 1, (byte) 0, new byte[2])));
        // After this monitor reply the start button shows stand_by.
        assertEquals(activity.getString(R.string.stand_by), text(activity, R.id.gimbal_start_switch_tv));
        view(R.id.gimbal_start_switch_tv).performClick();
        idle(10);
        byte[] written = gimbal.takeWritten();
        byte[] sleep = new CameraCmdPack.Cmd_11_quick_order_msg((byte) 1, (byte) 1).packSelf();
        // The click writes the sleep quick order (1, 1) first; only the start of the writes is
        // compared.
        assertArrayEquals(sleep, Arrays.copyOf(written, sleep.length));

        View rocker = view(R.id.rocker_control);
        touch(rocker, MotionEvent.ACTION_DOWN, 50, 0);
        idle(70);
        // 50 px to the right writes exactly one speed frame within 70 ms: (3, 1500, 1500, 1398).
        assertArrayEquals(new CameraCmdPack.Cmd_04_extern_speed_ctrl_msg((byte) 3, (short) 1500, (short) 1500, (short) 1398).packSelf(), gimbal.takeWritten());
        touch(rocker, MotionEvent.ACTION_UP, 50, 0);
        idle(200);
        // With the camera product, releasing the rocker writes nothing within 200 ms.
        assertEquals(0, gimbal.takeWritten().length);
    }

    @Test
    public void speedPanelAsksForTheSpeedsShowsRepliesAndSetsAMovedSlider() throws InterruptedException {
        open();
        view(R.id.gimbal_speed_setting_tv).performClick();
        assertEquals(View.VISIBLE, view(R.id.gimbal_speed_ctrl_linear).getVisibility());
        assertEquals(View.GONE, view(R.id.gimbal_function_list_linear).getVisibility());
        // Waits 900 ms of real time, then idles the main looper so the panel's requests reach the
        // fake.
        Thread.sleep(900);
        idle(10);
        List<Single_Tlv_Message_Typedef.ByReference> frames = gimbal.takeTlvFrames();
        // Seven frames: the click's app-control frame and six 0x0F requests.
        assertEquals(7, frames.size());
        List<String> requests = new ArrayList<>();
        for (Single_Tlv_Message_Typedef.ByReference f : frames) {
            if (f.msgid == 2) continue; // the click's app-control frame, sent as the timer starts
            ByteBuffer p = payload(f, 0x0F);
            requests.add(p.get() + ":" + p.getShort());
        }
        // Address 4, ids 23, 24 and 26, each asked for twice.
        assertEquals(List.of("4:23", "4:24", "4:26", "4:23", "4:24", "4:26"), requests);

        tlv_param_value_t.ByReference value = new tlv_param_value_t.ByReference();
        value.param_addr = 4;
        // Id 0x1A is 26; 0.355 sets the rocker slider to 35, hundredths cut off, and its text to
        // 35.5.
        value.param_id = 0x1A;
        value.param_value = 0.355f;
        gimbal.send(MobileCmdPack.Tlv_Param_Value_Msg_Encode(new Single_Tlv_Message_Typedef.ByReference(), value));
        SeekBar rockerSpeed = view(R.id.gimbal_rocker_speed_sb);
        assertEquals(35, rockerSpeed.getProgress());
        assertEquals("35.5", text(activity, R.id.rocker_speed_tv));

        SeekBar heading = view(R.id.gimbal_heading_speed_sb);
        // The press lands at 60% of the width; the progress this gives depends on padding, so only
        // a range is checked below.
        heading.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, heading.getWidth() * 0.6f, heading.getHeight() / 2f, 0));
        heading.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, heading.getWidth() * 0.6f, heading.getHeight() / 2f, 0));
        idle(10);
        frames = gimbal.takeTlvFrames();
        assertEquals(1, frames.size());
        // One 0x0E write with address 4, id 0x17 (23) and the progress divided by 100 as a float.
        ByteBuffer p = payload(frames.get(0), 0x0E);
        assertEquals(4, p.get());
        assertEquals(0x17, p.getShort());
        assertEquals(heading.getProgress() / 100f, p.getFloat(), 1e-6);
        assertTrue(heading.getProgress() > 40 && heading.getProgress() < 80);
        assertEquals(heading.getProgress() + "", text(activity, R.id.heading_speed_tv));
    }

    @Test
    public void warnsOnceWhenNotConnectedAndNotFromAClosedScreen() throws InterruptedException {
        activity = start();
        start();
        // The second screen is destroyed and taken off the list, so tearDown does not destroy it
        // again.
        controllers.remove(1).pause().stop().destroy();
        Thread.sleep(3300);
        ShadowLooper.idleMainLooper();
        // 3300 ms of real time passes, yet only one warning toast is shown, from the screen still
        // open.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.gimbal_has_no_connect), toastText());
    }
}
