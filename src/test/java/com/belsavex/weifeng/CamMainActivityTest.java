/*
 * Drives the camera gimbal screen against a FakeGimbal on Robolectric's Bluetooth shadows and
 * checks what it writes and what it shows. Every test starts from setUp. It connects the fake,
 * opens the activity and checks that the first write is the parameter-table request. It then
 * answers with a 140-byte table, so each test begins with p_speed[0] at 1.5 and power[0] at 200.
 * The tests press views, feed camera replies through FakeGimbal.send and read writes back with
 * takeWritten. That call empties the record, so each check sees only what was written since the
 * one before.
 */
package com.belsavex.weifeng;

import static com.belsavex.weifeng.Texts.text;
import static com.belsavex.weifeng.Texts.toastText;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;

import com.belsavex.weifeng.bluetoothle.msghandler.CameraCmdPack;
import com.belsavex.weifeng.cam_module.CamMainActivity;
import com.belsavex.weifeng.widget.CamBluetoothSignalView;
import com.belsavex.weifeng.widget.CamParamAdjustView;
import com.belsavex.weifeng.widget.LineChart02View;
import com.clj.fastble.BleManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.xclcharts.chart.LineData;
import org.xclcharts.chart.LnChart;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class CamMainActivityTest {
    private FakeGimbal gimbal;
    /**
     * Kept so tearDown can take the same activity through pause, stop and destroy.
     */
    private ActivityController<CamMainActivity> controller;
    private CamMainActivity activity;

    @Before
    public void setUp() {
        FakeGimbal.preparePhone();
        gimbal = new FakeGimbal("WF-Cam", "00:11:22:33:44:77");
        BaseActivityTest.connect(gimbal);
        // At -50 the signal view shows four bars, which the first test checks as level4 visible
        // and level5 invisible.
        shadowOf(gimbal.gatt).setRssi(-50);
        // setup() runs the activity from create through resume, so its startup requests are sent
        // from here on.
        controller = Robolectric.buildActivity(CamMainActivity.class).setup();
        activity = controller.get();
        // Idles 300 ms of main-looper time so requests posted during startup are written before
        // the check below; only the first 7 bytes are compared because more writes follow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The table request, then BaseActivity's monitor and camera request.
        assertArrayEquals(frame(0x07, 0), Arrays.copyOf(gimbal.takeWritten(), 7));
        // The table: p_speed[0] 1.5, power[0] 200, then zeros.
        ByteBuffer table = buffer(140).putFloat(2, 1.5f).put(98, (byte) 200);
        // Offsets 2 and 98 are payload offsets; a frame's payload starts at byte 5, so the app
        // later writes them at bytes 7 and 103.
        gimbal.send(FakeGimbal.cameraReply(0x07, table.array()));
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        // BleManager is a singleton, so it is destroyed here to keep one test's Bluetooth state
        // out of the next.
        BleManager.getInstance().destroy();
    }

    /**
     * Each int is cast to a byte, so only its low 8 bits reach the payload; frame(0x07, 0) packs
     * one payload byte into a 7-byte frame.
     */
    private static byte[] frame(int cmd, int... payload) {
        byte[] bytes = new byte[payload.length];
        for (int i = 0; i < payload.length; i++) bytes[i] = (byte) payload[i];
        return CameraCmdPack.packMsg((byte) cmd, bytes);
    }

    private static ByteBuffer buffer(int size) {
        // Zero-filled and little-endian, matching how these tests build and read the multi-byte
        // fields of the frames.
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** What the list's row shows: "name=value". */
    private String row(int position) {
        ListView list = activity.findViewById(R.id.cam_param_lv);
        // The adapter builds a fresh row here, so the check does not need the list to be laid out
        // or scrolled.
        View row = list.getAdapter().getView(position, null, list);
        return text(row, R.id.param_tx) + "=" + text(row, R.id.param_content_edt);
    }

    @Test
    public void cameraGimbalScreenShowsLinkAdjustsParamsMonitorsAndRunsKeyFrames() throws Exception {
        // The status is set asynchronously, so this polls up to 100 times at 20 ms of real time,
        // about 2 s, idling the main looper each pass.
        for (int i = 0; i < 100 && !text(activity, R.id.bluetooth_connect_status_tx).equals("Connected"); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Connected", text(activity, R.id.bluetooth_connect_status_tx));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.signal_view_level4_tx).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.signal_view_level5_tx).getVisibility());

        ListView list = activity.findViewById(R.id.cam_param_lv);
        assertEquals(59, list.getAdapter().getCount());
        assertEquals("p_speed[0]=1.5", row(0));
        assertEquals("1.5", text(activity, R.id.reset_single_param_tx));
        // Plus adds 1 to the selected float, so 1.5 becomes 2.5.
        activity.findViewById(R.id.param_plus_tx).performClick();
        ShadowLooper.idleMainLooper();
        byte[] written = gimbal.takeWritten();
        // The write is the whole table as a 190-byte frame, with func 1 at byte 5 and p_speed[0]
        // at byte 7, followed by the 7-byte frame(0x07, 3).
        assertEquals(190 + 7, written.length);
        assertEquals(1, written[5]);
        assertEquals(2.5f, ByteBuffer.wrap(written, 7, 4).order(ByteOrder.LITTLE_ENDIAN).getFloat(), 0);
        assertArrayEquals(frame(0x07, 3), Arrays.copyOfRange(written, 190, 197));
        assertEquals("p_speed[0]=2.5", row(0));
        // A byte value reads unsigned and goes back as a byte.
        list.performItemClick(null, 24, 24);
        assertEquals("power[0]", text(activity, R.id.param_title_name_tx));
        activity.findViewById(R.id.param_decrease_tx).performClick();
        ShadowLooper.idleMainLooper();
        // power[0] sits at payload offset 98, which is byte 103 of the written frame.
        assertEquals((byte) 199, gimbal.takeWritten()[5 + 98]);
        assertEquals("power[0]=199", row(24));

        // Roll, pitch and yaw are shorts in hundredths of a degree at 56, 58 and 60, so 150 shows
        // 1.50° and -2050 shows -20.50°; bytes 80 and 81 hold the two battery levels.
        ByteBuffer monitor = buffer(86).put(0, (byte) 1).putShort(56, (short) 150).putShort(58, (short) -2050).putShort(60, (short) 9000);
        gimbal.send(FakeGimbal.cameraReply(0x0B, monitor.put(80, (byte) 80).put(81, (byte) 65).array()));
        assertEquals("Battery: GCU 80%, CCU 65%", text(activity, R.id.cam_battery_tv));
        assertEquals("Roll 1.50°, pitch -20.50°, yaw 90.00°", text(activity, R.id.cam_angle_tv));

        activity.findViewById(R.id.cam_add_point_tx).performClick();
        ShadowLooper.idleMainLooper();
        // Adding a point sends sub-command 1 of cmd 0x13; each reply then carries func 7 and three
        // shorts.
        assertArrayEquals(frame(0x13, 1), gimbal.takeWritten());
        gimbal.send(FakeGimbal.cameraReply(0x13, buffer(7).put((byte) 7).putShort((short) 0).putShort((short) 1000).putShort((short) -4500).array()));
        gimbal.send(FakeGimbal.cameraReply(0x13, buffer(7).put((byte) 7).putShort((short) 0).putShort((short) -500).putShort((short) 9000).array()));
        // dataSource is private to LnChart, so it is read by reflection.
        Field dataSource = LnChart.class.getDeclaredField("dataSource");
        dataSource.setAccessible(true);
        LineChart02View chart = activity.findViewById(R.id.cam_key_frame_chart);
        List<LineData> series = (List<LineData>) dataSource.get(chart.chart);
        // Waits up to 100 times 10 ms of real time until the chart holds both series.
        for (int i = 0; i < 100 && series.size() < 2; i++) {
            Thread.sleep(10);
            series = (List<LineData>) dataSource.get(chart.chart);
        }
        // Series 0 takes each reply's third short and series 1 its second, each divided by 100:
        // -4500 and 9000 give -45.0 and 90.0, while 1000 and -500 give 10.0 and -5.0.
        assertEquals(Arrays.asList(-45.0, 90.0), series.get(0).getLinePoint());
        assertEquals(Arrays.asList(10.0, -5.0), series.get(1).getLinePoint());

        activity.findViewById(R.id.cam_start_tx).performClick();
        ShadowLooper.idleMainLooper();
        ByteBuffer start = ByteBuffer.wrap(gimbal.takeWritten()).order(ByteOrder.LITTLE_ENDIAN);
        // func 2, shutter, interval, total, 8 points (yaw euler[2] at +4, t_ms at +6), point_num, smooth.
        assertEquals(2, start.get(5));
        // The total duration, 60000, is an int at payload offset 9.
        assertEquals(60000, start.getInt(5 + 9));
        // Points start at payload offset 13 and are 10 bytes each; the first point's yaw is the
        // -4500 from the first reply.
        assertEquals(-4500, start.getShort(5 + 13 + 4));
        // The second point, at offset 23, has t_ms 60000, equal to the total, so the last point
        // lands at the end of the run.
        assertEquals(60000, start.getInt(5 + 23 + 6));
        // point_num follows 8 points of 10 bytes, at 13 + 80 = 93.
        assertEquals(2, start.getShort(5 + 93));
        // The start frame is 102 bytes long and is followed by frame(0x13, 4).
        assertArrayEquals(frame(0x13, 4), Arrays.copyOfRange(start.array(), 102, 109));
        activity.findViewById(R.id.cam_stop_tx).performClick();
        ShadowLooper.idleMainLooper();
        assertArrayEquals(frame(0x13, 5), gimbal.takeWritten());

        activity.imageback(null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlyNewValuesFullTablesAndTwoPointsAreActedOn() {
        // Releasing a touch reports the unchanged value: nothing is sent.
        activity.findViewById(R.id.param_plus_tx).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ShadowLooper.idleMainLooper();
        // The save ack carries func alone and leaves the list as it is.
        gimbal.send(FakeGimbal.cameraReply(0x07, buffer(1).put((byte) 3).array()));
        assertEquals(59, ((ListView) activity.findViewById(R.id.cam_param_lv)).getAdapter().getCount());
        assertEquals("p_speed[0]=1.5", row(0));
        // No point was added in this test, so start is refused; the empty write record also covers
        // the earlier touch release.
        activity.findViewById(R.id.cam_start_tx).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, gimbal.takeWritten().length);
        assertEquals("Add at least two points first", toastText());
    }

    @Test
    @Config(qualifiers = "de")
    public void plusTouchedOnAFractionalValueWithACommaDecimalMarkSteps() {
        // With the German locale the value is written with a decimal comma.
        assertEquals("1,5", text(activity, R.id.reset_single_param_tx));
        View plus = activity.findViewById(R.id.param_plus_tx);
        plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The press and click step the value parsed from "1,5", giving "2,5".
        plus.performClick();
        assertEquals("2,5", text(activity, R.id.reset_single_param_tx));
    }

    private CamParamAdjustView adjustView(String style) {
        // The style attribute selects the view's variant; these tests use "check" and "text".
        return new CamParamAdjustView(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.style, style).build());
    }

    @Test
    public void aSwitchToggledInCheckStyleIsReportedToTheBinding() {
        CamParamAdjustView view = adjustView("check");
        int[] changes = {0};
        // The lambda counts calls in a one-element array, since a captured local must be
        // effectively final.
        CamParamAdjustView.paramValueAttrChanged(view, () -> changes[0]++);
        Switch enable = view.findViewById(R.id.enable_param_sc);
        enable.setPressed(true);
        enable.performClick();
        assertEquals(1, changes[0]);
    }

    @Test
    public void aTapOnTheValueInTextStyleReachesTheTextClickListener() {
        CamParamAdjustView view = adjustView("text");
        int[] taps = {0};
        view.setOnTextClickListener(v -> taps[0]++);
        view.findViewById(R.id.reset_single_param_tx).performClick();
        assertEquals(1, taps[0]);
    }

    @Test
    public void keyFramesSetOnTheChartShowTheirTimesAndCanBeTappedAsASpline() throws Exception {
        LineChart02View chart = activity.findViewById(R.id.cam_key_frame_chart);
        ArrayList<CameraCmdPack.Cmd_13_timelapse_plus_msg.AxisPoint> points = new ArrayList<>(Arrays.asList(
                new CameraCmdPack.Cmd_13_timelapse_plus_msg.AxisPoint(), new CameraCmdPack.Cmd_13_timelapse_plus_msg.AxisPoint()));
        // A duration of 60 puts the axis labels "0s" and "60s" at the two ends.
        chart.chartDataSet(points, 60, true);
        Field categories = LnChart.class.getDeclaredField("categories");
        categories.setAccessible(true);
        assertEquals(Arrays.asList("0s", "60s"), categories.get(chart.chart));
        chart.chartDataSet(points, 60, false);
        // The last point (0°) sits at the plot's right end (padding 14 dp), halfway between its top
        // (26 dp) and bottom (8 dp) paddings.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, chart.getWidth() - 14, (26 + chart.getHeight() - 8) / 2f, 0));
        assertTrue(chart.isSelectedPoint());
        assertEquals(1, chart.getSelectedPointId());
    }

    @Test
    public void aDetachedSignalViewStopsReadingTheSignal() throws Exception {
        // The signal view is the second child of the battery text's parent.
        ViewGroup screen = (ViewGroup) activity.findViewById(R.id.cam_battery_tv).getParent();
        CamBluetoothSignalView signal = (CamBluetoothSignalView) screen.getChildAt(1);
        // Removing the view detaches it from the window, which must cancel its timer task.
        screen.removeView(signal);
        Field task = CamBluetoothSignalView.class.getDeclaredField("timerTask");
        task.setAccessible(true);
        // cancel() answers false for a task already cancelled, which runs no more.
        assertFalse(((TimerTask) task.get(signal)).cancel());
    }
}
