/*
 * Runs the shoot screen as a user would, with two Robolectric cameras and a FakeGimbal standing in
 * for the gimbal over BLE: photos and videos land where the album looks, the moving time-lapse
 * shoots while sending speed frames, the parameter panel writes camera parameters, the Bluetooth
 * popup connects and reads the device name, the icons start their screens, and tracking turns the
 * gimbal. setUp grants permissions and registers both cameras before building the activity, so a
 * camera can be opened during setup. tearDown destroys the activity, the BleManager singleton and
 * the static shadow camera info, so no state passes to the next test. click idles the looper after
 * each tap; speeds drains the control frames the gimbal received.
 */
package com.belsavex.weifeng.activity;

import static com.belsavex.weifeng.Texts.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.belsavex.weifeng.FakeGimbal;
import com.belsavex.weifeng.R;
import com.belsavex.weifeng.bluetoothle.clibrary.single_tlv_frame.Single_Tlv_Message_Typedef;
import com.belsavex.weifeng.bluetoothle.clibrary.single_tlv_message.tlv_string_param_value_t;
import com.belsavex.weifeng.bluetoothle.msghandler.MobileCmdPack;
import com.clj.fastble.BleManager;
import com.geekwfcamera.FileOperateUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The shoot screen run as a user: the camera is Robolectric's, the gimbal a FakeGimbal. */
@RunWith(RobolectricTestRunner.class)
// Instrumented, so Tracker's native library load and native calls do nothing.
@Config(instrumentedPackages = "com.example.objecttrack")
public class ShootActivityTest {
    /**
     * Made fresh for each test; connectThroughPopup and speeds both talk to this instance.
     */
    private FakeGimbal gimbal;
    private ActivityController<ShootActivity> controller;
    private ShootActivity activity;

    @Before
    public void setUp() {
        // Created before the activity, so the scan in connectThroughPopup finds exactly this one
        // device.
        gimbal = FakeGimbal.inRange();
        // Granted up front so no permission request stands between a tap and the camera, recording
        // or saving.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Back camera as id 0 and front as id 1; the switch test needs a front camera to move to.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        controller = Robolectric.buildActivity(ShootActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        // BleManager is a singleton, so a connection left open would carry into the next test.
        BleManager.getInstance().destroy();
        // Camera info is kept statically, so it is cleared before the next setUp adds the same ids
        // again.
        ShadowCamera.clearCameraInfo();
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Clicks post work to the main looper; idling runs it before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<File> album(int type, String suffix) {
        // Lists files with the suffix in the folder FileOperateUtil gives for the type under
        // DCIM/WF; a null result, as when the folder is missing, becomes an empty list so a size
        // check reads 0.
        List<File> files = FileOperateUtil.listFiles(FileOperateUtil.getFolderPath(activity, type, "DCIM/WF"), suffix);
        return files == null ? new ArrayList<File>() : files;
    }

    /** Scan mode of the Bluetooth popup: the gimbal is listed, a tap connects it. */
    private void connectThroughPopup() {
        click(R.id.camera_gimbal_bluetooth_img);
        ListView list = activity.popupWindowManager.blePopupwindow.getContentView().findViewById(R.id.bluetooth_connect_list_lv);
        assertEquals(1, list.getAdapter().getCount());
        // A null convertView makes the adapter build the row from scratch.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("WF-Gimbal", text(row, R.id.bluetooth_device_name));
        // The tap starts the connection and closes the popup.
        list.performItemClick(row, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.popupWindowManager.blePopupwindow.isShowing());
        gimbal.acceptConnection();
        // The fake link is accepted first, then 500 ms of looper time let delayed connection
        // callbacks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The result is discarded: frames written while connecting are left out of the later
        // checks.
        gimbal.takeWritten();
    }

    /** The app-control frames the app wrote, as {action, yaw, pitch}. */
    private List<int[]> speeds() {
        // Idling first lets frames queued on the main looper be written before they are collected.
        shadowOf(Looper.getMainLooper()).idle();
        return gimbal.takeCtrlFrames();
    }

    private void clickRow(View content, int listId, int position) {
        RecyclerView list = content.findViewById(listId);
        // RecyclerView creates view holders only once it is measured and laid out; without this,
        // findViewHolderForAdapterPosition returns null. The 2000 px width must hold the row at
        // the requested position.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 2000, list.getMeasuredHeight());
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void photoShutterSavesAJpegWhereTheAlbumLooks() {
        // Photo mode is selected when the screen opens.
        assertTrue(activity.takePhotoStv.isSelected());
        click(R.id.camera_handler_shoot_img);
        List<File> photos = album(FileOperateUtil.TYPE_IMAGE, ".jpg");
        assertEquals(1, photos.size());
        assertTrue(photos.get(0).getName().matches("IMG_\\d{14}\\.jpg"));
        assertNotNull(activity.cameraBtnThumbnail.getDrawable());
    }

    @Test
    public void videoModeRecordsWithACountingTimeAndKeepsVideoAndThumbnail() {
        activity.recordAudioStv.performClick();
        assertTrue(activity.recordAudioStv.isSelected());
        assertFalse(activity.takePhotoStv.isSelected());
        click(R.id.camera_handler_shoot_img);
        assertTrue(activity.cameraContainer.isRecording());
        // 3.5 s elapsed shows as 00:03, whole seconds only.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals("00:03", activity.recordingTime.getText().toString());
        // No mode change while recording.
        activity.takePhotoStv.performClick();
        // The tap on photo mode was ignored because a recording is running.
        assertEquals(ShootActivity.MODE_VIDEO, activity.mMode);
        click(R.id.camera_handler_shoot_img);
        assertFalse(activity.cameraContainer.isRecording());
        assertEquals(View.GONE, activity.recordingTime.getVisibility());
        List<File> videos = album(FileOperateUtil.TYPE_VIDEO, ".mp4");
        List<File> thumbnails = album(FileOperateUtil.TYPE_THUMBNAIL, ".jpg");
        assertEquals(1, videos.size());
        assertEquals(1, thumbnails.size());
        // The thumbnail shares the video's base name, with .jpg in place of .mp4.
        assertEquals(videos.get(0).getName().replace(".mp4", ".jpg"), thumbnails.get(0).getName());
    }

    @Test
    public void movingTimeLapseChosenInTheFunctionListShootsUntilTheTotalWhileTurningTheGimbal() {
        connectThroughPopup();
        click(R.id.camera_setting_function_img);
        View content = activity.functionPopup.getContentView();
        assertEquals(View.GONE, content.findViewById(R.id.lapse_settings_ll).getVisibility());
        // The mode constant is used as the row position, so the rows follow the same order as the
        // constants.
        clickRow(content, R.id.camera_mode_rv, ShootActivity.MODE_DYNAMIC_LAPSE);
        assertTrue(activity.dynamicLapseTimeModeStv.isSelected());
        assertEquals(View.VISIBLE, content.findViewById(R.id.lapse_settings_ll).getVisibility());
        // The first rows give an interval of 0.5 s and a total of 5 s, that is 10 shots.
        clickRow(content, R.id.lapse_interval_rv, 0);
        clickRow(content, R.id.lapse_total_rv, 0);
        assertEquals(0.5, activity.lapseInterval, 0);
        assertEquals(5, activity.lapseTotal, 0);

        click(R.id.camera_handler_shoot_img);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4250));
        // At 4.25 s, shots at 0, 0.5 and so on up to 4.0 s make 9, counted against 10.
        assertEquals("9/10", activity.recordingTime.getText().toString());
        // Four more seconds takes the run well past 5 s, so all 10 are taken and the counter is
        // hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(10, album(FileOperateUtil.TYPE_IMAGE, ".jpg").size());
        assertEquals(View.GONE, activity.recordingTime.getVisibility());
        List<int[]> speeds = speeds();
        // The first frame turns yaw at speed 3; the last has every speed at zero.
        assertEquals(11, speeds.size());
        assertArrayEquals(new int[]{0, 3, 0}, speeds.get(0));
        assertArrayEquals(new int[]{0, 0, 0}, speeds.get(10));
    }

    @Test
    public void cameraParameterPanelSetsTheCamerasParametersAndResetsThem() {
        Camera.Parameters parameters = activity.cameraContainer.getCamera().getParameters();
        // These keys set the choices and ranges the panel reads to build its controls.
        parameters.set("effect-values", "none,mono,sepia");
        parameters.set("min-exposure-compensation", -6);
        parameters.set("max-exposure-compensation", 6);
        parameters.set("whitebalance-values", "auto,incandescent,fluorescent,daylight,cloudy-daylight");
        parameters.set("iso-values", "auto,100,200,400,800");
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", 10);
        parameters.set("scene-mode-values", "auto,hdr");
        click(R.id.camera_camera_param_img);
        assertTrue(activity.cameraCameraParamImg.isChecked());
        View panel = activity.popupWindowManager.cameraParamPopwindow;
        ((SeekBar) panel.findViewById(R.id.filter_seekbar)).setProgress(1);
        // Progress 9 on the range -6 to 6 gives 9 - 6 = 3.
        seekBar(panel, R.id.exposure_compensation, R.id.camera_setting_seekbar_text).setProgress(9);
        // Progress 3 picks daylight, index 3 of the white balance list.
        seekBar(panel, R.id.white_balance_camera, R.id.camera_setting_seekbar_img).setProgress(3);
        seekBar(panel, R.id.iso_camera_setting, R.id.camera_setting_seekbar_text).setProgress(1);
        // This row drives zoom: progress 4 gives zoom 4.
        seekBar(panel, R.id.focus_distance, R.id.camera_setting_seekbar_img).setProgress(4);
        ((CheckBox) panel.findViewById(R.id.camera_param_hdr_cb)).setChecked(true);
        parameters = activity.cameraContainer.getCamera().getParameters();
        assertEquals("mono", parameters.getColorEffect());
        assertEquals("Black and white", text(panel, R.id.filter_name_text));
        assertEquals(3, parameters.getExposureCompensation());
        assertEquals("daylight", parameters.getWhiteBalance());
        assertEquals("200", parameters.get("iso"));
        assertEquals(4, parameters.getZoom());
        assertEquals("hdr", parameters.getSceneMode());

        // Reset brings exposure back to 0, white balance and ISO to auto, and zoom to 0.
        panel.findViewById(R.id.reset_default_settings).performClick();
        parameters = activity.cameraContainer.getCamera().getParameters();
        assertEquals(0, parameters.getExposureCompensation());
        assertEquals("auto", parameters.getWhiteBalance());
        assertEquals("auto", parameters.get("iso"));
        assertEquals(0, parameters.getZoom());
        panel.findViewById(R.id.close_camera_settings).performClick();
        assertFalse(activity.cameraCameraParamImg.isChecked());
    }

    private static SeekBar seekBar(View panel, int rowId, int seekBarId) {
        // The rows reuse the same inner ids, so the SeekBar is looked up inside its own row.
        return panel.findViewById(rowId).findViewById(seekBarId);
    }

    @Test
    public void bluetoothPopupConnectsTheGimbalThenShowsItsNameAndDisconnectsIt() {
        connectThroughPopup();
        assertTrue(BleManager.getInstance().isConnected(BleManager.getInstance().getCurrentConnetedBleDevice()));
        assertTrue(activity.cameraGimbalBluetoothImg.isChecked());
        assertEquals(View.GONE, activity.loadingIndicator.getVisibility());

        click(R.id.camera_gimbal_bluetooth_img);
        View content = activity.popupWindowManager.blePopupwindow.getContentView();
        assertEquals("00:11:22:33:44:55", text(content, R.id.bluetooth_address));
        // The first TLV frame sent when the popup opened; its payload starts 1, 10, 0, and the
        // reply below uses the same address 1 and id 10.
        Single_Tlv_Message_Typedef.ByReference request = gimbal.takeTlvFrames().get(0);
        assertEquals(0x12, request.msgid);
        assertArrayEquals(new byte[]{1, 10, 0}, java.util.Arrays.copyOf(request.payload, 3));
        tlv_string_param_value_t.ByReference name = new tlv_string_param_value_t.ByReference();
        name.param_addr = 1;
        name.param_id = 10;
        // Only the 6 bytes of the name are copied; the rest of param_value is left as it is.
        System.arraycopy("WF Pro".getBytes(), 0, name.param_value, 0, 6);
        // The encoded frame arrives as if sent by the gimbal, and the popup shows the name it
        // holds.
        gimbal.send(MobileCmdPack.Tlv_String_Param_Value_Msg_Encode(new Single_Tlv_Message_Typedef.ByReference(), name));
        assertEquals("WF Pro", text(content, R.id.bluetooth_name_tv));

        content.findViewById(R.id.disconnect_ble_popupwindow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(BleManager.getInstance().isConnected(BleManager.getInstance().getCurrentConnetedBleDevice()));
        assertFalse(activity.cameraGimbalBluetoothImg.isChecked());
    }

    @Test
    public void eachNavigationIconOpensItsScreen() {
        click(R.id.camera_gimbal_controller_img);
        assertEquals("com.belsavex.weifeng.activity.GimbalControllerActivity", startedClass());
        click(R.id.camera_btn_thumbnail);
        assertEquals("com.belsavex.weifeng.activity.album.AlbumActivity", startedClass());
        click(R.id.camera_gimbal_settings_img);
        // The settings icon opens a PopupMenu; each item is fired through its identifier.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        int[] items = {R.id.gimbal_calibration_item, R.id.gimbal_upgrade_item, R.id.gimbal_ymodem_upgrade_item};
        String[] screens = {"CalibrationActivity", "UpgradeActivity", "ProgramActivity"};
        for (int i = 0; i < items.length; i++) {
            menu.getMenu().performIdentifierAction(items[i], 0);
            assertEquals("com.belsavex.weifeng.activity." + screens[i], startedClass());
        }
        click(R.id.camera_back_home_img);
        assertTrue(activity.isFinishing());
    }

    private String startedClass() {
        // Removes the intent from the queue, so each call reads the next started screen.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void switchCameraPictureSizeAndGridCycle() {
        click(R.id.camera_switch_camera_img);
        assertTrue(activity.cameraContainer.isFrontCamera());
        click(R.id.camera_image_quality_img);
        ListView sizes = activity.resolutionPopup.getContentView().findViewById(R.id.camera_resolution_lv);
        // Three picture sizes are offered; position 2 has width 800.
        assertEquals(3, sizes.getAdapter().getCount());
        sizes.performItemClick(null, 2, 2);
        assertEquals(800, activity.cameraContainer.getPictureSize().width);
        assertFalse(activity.resolutionPopup.isShowing());

        // Three taps go through the cycle: grid only, grid with diagonals, then both hidden.
        int[] latex = {View.VISIBLE, View.VISIBLE, View.GONE};
        int[] slash = {View.GONE, View.VISIBLE, View.GONE};
        for (int i = 0; i < 3; i++) {
            click(R.id.camera_gridding_switch_rel);
            assertEquals(latex[i], activity.cameraGriddingScratchablelatex.getVisibility());
            assertEquals(slash[i], activity.cameraGridSlashView.getVisibility());
        }
    }

    @Test
    public void trackingStartsOnTheDraggedBoxAndTurnsTheGimbalTowardTheTrackedObject() {
        connectThroughPopup();
        click(R.id.object_track_img);
        assertTrue(activity.objectTrackImg.isChecked());
        assertEquals(View.VISIBLE, activity.trackRect.getVisibility());
        assertNotNull(activity.tracker);
        long now = SystemClock.uptimeMillis();
        // A drag from (10,10) to (60,80) marks the box to track.
        activity.trackRect.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        activity.trackRect.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 60, 80, 0));

        // As the native tracker reports it: a box in the preview frame's top-left, which the
        // portrait screen shows at the top right.
        ReflectionHelpers.callInstanceMethod(activity.tracker, "onTrack", ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 40), ClassParameter.from(int.class, 40),
                ClassParameter.from(int.class, 1600), ClassParameter.from(int.class, 90));
        int[] speed = speeds().get(0);
        // A box toward the screen's top right turns yaw negative and pitch positive.
        assertTrue(speed[1] < 0 && speed[2] > 0);

        click(R.id.object_track_img);
        // Turning tracking off drops the tracker, hides the box and sends a zero-speed frame.
        assertNull(activity.tracker);
        assertEquals(View.GONE, activity.trackRect.getVisibility());
        assertArrayEquals(new int[]{0, 0, 0}, speeds().get(0));
    }
}
