/*
 * Drives the home screen under Robolectric against fake gimbals. Each test starts HomeActivity
 * after three fake devices exist, opens the device dialog and taps a row of its list. It then
 * plays the gimbal side by accepting the link and sending replies. Finally it checks which screen
 * the home starts and whether the BleManager link is still up. connectRow bundles the tap, the
 * idling and the accepted connection in the order the home needs, and findList reaches the list
 * through the window's views. Time passes only by idling the main looper, so multi-second timeouts
 * run without real waiting.
 */
package com.belsavex.weifeng;

import static com.belsavex.weifeng.Texts.toastText;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.belsavex.weifeng.activity.ShootActivity;
import com.belsavex.weifeng.activity.VersionAboutActivity;
import com.belsavex.weifeng.bluetoothle.clibrary.single_tlv_frame.Single_Tlv_Message_Typedef;
import com.belsavex.weifeng.bluetoothle.clibrary.single_tlv_message.tlv_app_gimbal_fdb_t;
import com.belsavex.weifeng.bluetoothle.msghandler.CameraCmdPack;
import com.belsavex.weifeng.bluetoothle.msghandler.MobileCmdPack;
import com.belsavex.weifeng.cam_module.CamMainActivity;
import com.clj.fastble.BleManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    /**
     * Two gimbals whose names start with WF are kept. A third device, named TH-G3 remote, is
     * created in setUp but not kept, and connectRow's count of two rows shows the dialog leaves it
     * out.
     */
    private FakeGimbal first, second;

    @Before
    public void setUp() {
        // Runs before any gimbal is created and before the activity is built, so whatever phone
        // state it prepares is in place for both.
        FakeGimbal.preparePhone();
        first = new FakeGimbal("WF-One", "00:11:22:33:44:01");
        second = new FakeGimbal("WF-Two", "00:11:22:33:44:02");
        new FakeGimbal("TH-G3 remote", "00:11:22:33:44:03");
        // setup() takes the activity through create, start and resume, so home is ready for clicks
        // as soon as it is fetched.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
    }

    @After
    public void tearDown() {
        // Destroying the activity after each test means every test works on a fresh HomeActivity.
        controller.pause().stop().destroy();
    }

    /**
     * Depth-first search of the view tree that returns the first ListView it meets, or null when
     * there is none. Callers pass the home window's decor view and use the first list found.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens the device dialog, lets the scan run, and taps the device at row index. */
    private void connectRow(int index, FakeGimbal gimbal) {
        home.findViewById(R.id.home_connect_device_tx).performClick();
        // Lets the work posted by the click, the scan among it, finish before the list is read.
        ShadowLooper.idleMainLooper();
        ListView list = findList(home.getWindow().getDecorView());
        // Header rows are not devices, so they are subtracted. If the third fake device were
        // listed, this count would be 3 and the test would fail.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());
        // The position counts headers but the id is the plain row index. With one header row, for
        // example, row 1 is clicked at position 2 with id 1.
        list.performItemClick(null, index + list.getHeaderViewsCount(), index);
        ShadowLooper.idleMainLooper();
        // The gimbal accepts only after the tap has queued the connect. The 100 ms idle then lets
        // the home's connect callbacks and first writes run.
        gimbal.acceptConnection();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void aTapRefusedByTheBluetoothCheckDoesNotBlockTheNextTap() {
        home.findViewById(R.id.home_connect_device_tx).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = findList(home.getWindow().getDecorView());
        // With Bluetooth switched off, the tap must be refused without opening a GATT link. The
        // refusal must not leave the row blocked: the same tap after enabling has to connect.
        shadowOf(FakeGimbal.adapter()).setEnabled(false);
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        assertNull(first.gatt);
        shadowOf(FakeGimbal.adapter()).setEnabled(true);
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        ShadowLooper.idleMainLooper();
        assertNotNull(first.gatt);
    }

    @Test
    public void secondRowConnectsTheSecondDeviceAndACameraGimbalOpensCamMain() {
        connectRow(1, second);
        assertNull(first.gatt);
        assertTrue(BleManager.getInstance().isConnected(BleManager.getInstance().getCurrentConnetedBleDevice()));
        assertEquals("WF-Two", BleManager.getInstance().getCurrentConnetedBleDevice().getName());
        // Only the start of the first write is compared, as many bytes as the packed camera
        // connect query has; any bytes after it are not checked.
        byte[] asked = second.takeWritten();
        byte[] cameraQuery = new CameraCmdPack.Cmd_00_connect_msg((byte) 0, CameraCmdPack.Cmd_00_connect_msg.UserOrProfessional.USER).packSelf();
        assertArrayEquals(cameraQuery, java.util.Arrays.copyOf(asked, cameraQuery.length));
        // A reply to camera command 0x00 is what makes the home start CamMainActivity.
        second.send(FakeGimbal.cameraReply(0x00, new byte[]{0, 0, 1, 2, 0, 0, 0, 0}));
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(CamMainActivity.class.getName(), started.getComponent().getClassName());

        // Coming back from the camera-gimbal screen drops the link.
        shadowOf(home).receiveResult(started, Activity.RESULT_CANCELED, null);
        // The canceled result from CamMainActivity is delivered first, and idling lets the home
        // act on it before the link is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(BleManager.getInstance().isConnected(BleManager.getInstance().getCurrentConnetedBleDevice()));
    }

    @Test
    public void theDialogEntersThePhoneCameraDirectly() {
        // Both permissions are granted up front so the click can go straight to ShootActivity, as
        // the assertion expects.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home.findViewById(R.id.home_connect_device_tx).performClick();
        ShadowLooper.idleMainLooper();
        // The button sits in the dialog and is reached through the home window's decor view.
        home.getWindow().getDecorView().findViewById(R.id.direct_enter_mobile_camera).performClick();
        assertEquals(ShootActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMobileGimbalOpensShootAndSilenceDropsTheLink() {
        connectRow(0, first);
        assertEquals(0x18, first.takeTlvFrames().get(0).msgid);
        // An all-default gimbal feedback frame is enough for the home to start ShootActivity.
        first.send(MobileCmdPack.Tlv_App_Gimbal_Fdb_Msg_Encode(new Single_Tlv_Message_Typedef.ByReference(), new tlv_app_gimbal_fdb_t.ByReference()));
        assertEquals(ShootActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // A second connect that gets no answer is dropped after 6 s.
        BleManager.getInstance().disconnectAllDevice();
        ShadowLooper.idleMainLooper();
        // The dialog's list is still reachable, so row 1, the WF-Two device, is tapped without
        // reopening the dialog.
        findList(home.getWindow().getDecorView()).performItemClick(null, 1 + findList(home.getWindow().getDecorView()).getHeaderViewsCount(), 1);
        ShadowLooper.idleMainLooper();
        second.acceptConnection();
        assertTrue(BleManager.getInstance().isConnected(BleManager.getInstance().getCurrentConnetedBleDevice()));
        // Seven seconds of looper time pass the 6 s limit with no reply sent in between, so the
        // link must be down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertFalse(BleManager.getInstance().isConnected(BleManager.getInstance().getCurrentConnetedBleDevice()));
    }

    @Test
    public void helpOpensAboutWithTheProductOnScreenAndBackAsksTwice() {
        ((ViewPager) home.findViewById(R.id.view_page_home)).setCurrentItem(1);
        // With pager item 1 selected, the help click must start VersionAboutActivity with
        // selected_product_config set to 310.
        home.findViewById(R.id.home_help).performClick();
        ShadowLooper.idleMainLooper();
        Intent about = shadowOf(home).getNextStartedActivity();
        assertEquals(VersionAboutActivity.class.getName(), about.getComponent().getClassName());
        assertEquals(310, about.getIntExtra("selected_product_config", -1));

        // A single back press only shows the press-again toast and leaves the activity running.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(home.getString(R.string.press_again_to_exit), toastText());
        assertFalse(home.isFinishing());
    }
}
