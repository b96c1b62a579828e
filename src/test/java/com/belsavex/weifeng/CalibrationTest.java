/*
 * Robolectric tests of the calibration screens against a FakeGimbal. They cover the menu's three
 * entries, gyro success, failure, retry and timeout, the six-side walk and the two factory motor
 * calibrations. open connects through BaseActivityTest.connect, starts the screen, lets its
 * startup work run and discards what was written, so later checks see only calibration traffic.
 * sentCalibrations decodes the TLV frames the gimbal received, and ack sends sensor
 * acknowledgements back.
 */
package com.belsavex.weifeng;

import static com.belsavex.weifeng.Texts.text;
import static com.belsavex.weifeng.Texts.toastText;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.belsavex.weifeng.activity.CalibrationActivity;
import com.belsavex.weifeng.activity.GyroCaliActivity;
import com.belsavex.weifeng.activity.ManufactoryCali310WuHan;
import com.belsavex.weifeng.activity.SixSideCaliActivity;
import com.belsavex.weifeng.bluetoothle.clibrary.CLibrary;
import com.belsavex.weifeng.bluetoothle.clibrary.single_tlv_frame.Single_Tlv_Message_Typedef;
import com.belsavex.weifeng.bluetoothle.clibrary.single_tlv_message.tlv_cal_sensor_ack_t;
import com.belsavex.weifeng.bluetoothle.clibrary.single_tlv_message.tlv_cmd_ack_t;
import com.belsavex.weifeng.bluetoothle.msghandler.MobileCmdPack;
import com.clj.fastble.BleManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalibrationTest {
    private FakeGimbal gimbal;
    private ActivityController<? extends Activity> controller;

    @Before
    public void setUp() {
        gimbal = FakeGimbal.inRange();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        BleManager.getInstance().destroy();
    }

    /** Starts the screen connected to the gimbal and drops its IMU/camera request. */
    private <T extends Activity> T open(Class<T> screen) {
        BaseActivityTest.connect(gimbal);
        ActivityController<T> c = Robolectric.buildActivity(screen).setup();
        controller = c;
        // 300 ms of virtual time lets the startup request go out, and takeWritten then discards
        // it.
        idle(300);
        gimbal.takeWritten();
        return c.get();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Idling after the click lets work posted by the click handler run before the test asserts.
     */
    private static void click(android.view.View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The (sensor, step) of each sensor calibration frame written (msgid 6). */
    private String sentCalibrations() {
        // Each frame must have msgid 6. The result reads "0/1" for one gyro frame, and is empty
        // after trim when nothing was sent.
        StringBuilder sent = new StringBuilder();
        for (Single_Tlv_Message_Typedef.ByReference frame : gimbal.takeTlvFrames()) {
            assertEquals(6, frame.msgid);
            tlv_cal_sensor_ack_t.ByReference cal = new tlv_cal_sensor_ack_t.ByReference();
            CLibrary.INSTANCE.Tlv_Cal_Sensor_Ack_Msg_Decode(frame, cal); // same leading fields
            sent.append(cal.sensor).append('/').append(cal.setp).append(' ');
        }
        return sent.toString().trim();
    }

    /**
     * Encodes an ack with the given sensor, step and result as a TLV frame and delivers it as if
     * the gimbal had sent it. In these tests, result 1 yields success and 2 yields failure.
     */
    private void ack(int sensor, int step, int result) {
        tlv_cal_sensor_ack_t.ByReference ack = new tlv_cal_sensor_ack_t.ByReference();
        ack.sensor = (byte) sensor;
        ack.setp = (byte) step;
        ack.result = (byte) result;
        gimbal.send(MobileCmdPack.Tlv_Cal_Sensor_Ack_Msg_Encode(new Single_Tlv_Message_Typedef.ByReference(), ack));
    }

    @Test
    public void menuOpensTheThreeCalibrations() {
        controller = Robolectric.buildActivity(CalibrationActivity.class).setup();
        Activity menu = controller.get();
        assertEquals(menu.getString(R.string.calibration), text(menu, R.id.app_toolbar_title_tv));
        // Rows and expected screens are paired by index; each click must start the matching
        // activity, read back with getNextStartedActivity.
        int[] rows = {R.id.enter_sixside_calibration, R.id.enter_gyro_calibration, R.id.calibration_310wuhan_tx};
        Class<?>[] screens = {SixSideCaliActivity.class, GyroCaliActivity.class, ManufactoryCali310WuHan.class};
        for (int i = 0; i < rows.length; i++) {
            click(menu.findViewById(rows[i]));
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void gyroCalibrationSucceedsFailsAndRetries() {
        GyroCaliActivity gyro = open(GyroCaliActivity.class);
        TextView button = gyro.findViewById(R.id.gyro_text_click);
        // The first tap sends one gyro frame (sensor 0, step 1) and shows the calibrating text;
        // its time is kept to place the old timeout.
        click(button);
        long firstAttempt = SystemClock.uptimeMillis();
        assertEquals("0/1", sentCalibrations());
        assertEquals(gyro.getString(R.string.calibrationing), button.getText().toString());

        // A result-2 ack fails the run and turns the button into a retry.
        ack(0, 1, 2);
        assertEquals(gyro.getString(R.string.calibration_failed), text(gyro, R.id.gyro_calibration_result));
        assertEquals(gyro.getString(R.string.calibration_again), button.getText().toString());

        // A retry within the first attempt's 5 s is not failed by that attempt's timeout.
        click(button);
        assertEquals("0/1", sentCalibrations());
        // The retry happens within 4.5 s of the first attempt. Time then moves to 5.5 s after it,
        // past the first attempt's 5 s limit, and the state must still be calibrating.
        assertTrue(SystemClock.uptimeMillis() - firstAttempt < 4500);
        idle(firstAttempt + 5500 - SystemClock.uptimeMillis());
        assertEquals(GyroCaliActivity.GyroCaliState.CAL_SENSOR_GYRO_CALING, gyro.mCaliState);
        ack(1, 1, 1); // another sensor's ack is not this one's
        assertEquals(GyroCaliActivity.GyroCaliState.CAL_SENSOR_GYRO_CALING, gyro.mCaliState);
        // Only the gyro sensor's success ack ends the run. The 6 s that follow check that no later
        // timeout turns success into failure.
        ack(0, 1, 1);
        assertEquals(gyro.getString(R.string.calibration_success), text(gyro, R.id.gyro_calibration_result));
        idle(6000);
        assertEquals(GyroCaliActivity.GyroCaliState.CAL_SENSOR_GYRO_SUCCESS, gyro.mCaliState);
        // After success, the button closes the screen.
        click(button);
        assertTrue(gyro.isFinishing());
    }

    @Test
    public void gyroWithoutAnAckFailsAfterFiveSecondsAndNeedsTheLink() {
        GyroCaliActivity gyro = open(GyroCaliActivity.class);
        TextView button = gyro.findViewById(R.id.gyro_text_click);
        click(button);
        // 4.9 s after the tap the state is still calibrating, and at 5.1 s the failure shows,
        // bracketing the 5 s limit.
        idle(4900);
        assertEquals(GyroCaliActivity.GyroCaliState.CAL_SENSOR_GYRO_CALING, gyro.mCaliState);
        idle(200);
        assertEquals(gyro.getString(R.string.calibration_failed), text(gyro, R.id.gyro_calibration_result));

        // With the link dropped and earlier writes discarded, a tap must only toast the disconnect
        // message and write nothing.
        gimbal.dropConnection();
        gimbal.takeWritten();
        click(button);
        assertEquals(gyro.getString(R.string.bluetooth_has_disconnect_please_to_reconnect), toastText());
        assertEquals(0, gimbal.takeWritten().length);
    }

    @Test
    public void sixSideCalibrationWalksTheSixSidesOnTheirAcks() {
        SixSideCaliActivity six = open(SixSideCaliActivity.class);
        assertEquals(six.getString(R.string.six_side_calibration), text(six, R.id.appToolbar_title_tv));
        TextView button = six.findViewById(R.id.calibration_six_side_btn_tv);
        click(button); // shows the first side, sends nothing
        assertEquals("", sentCalibrations());
        int[] sides = {R.string.calibration_x_positive_side, R.string.calibration_x_negative_side, R.string.calibration_y_positive_side,
                R.string.calibration_y_negative_side, R.string.calibration_z_positive_side, R.string.calibration_z_negative_side};
        // Each of the six rounds expects the side's prompt on the button. A tap must send sensor 1
        // with that step and show the calibrating text, and a success ack for that step follows.
        // After step 6 the screen shows finished and an exit button.
        for (int step = 1; step <= 6; step++) {
            assertEquals(six.getString(sides[step - 1]), button.getText().toString());
            click(button);
            assertEquals("1/" + step, sentCalibrations());
            assertEquals(six.getString(R.string.calibrationing), button.getText().toString());
            ack(1, step, 1);
        }
        assertEquals(six.getString(R.string.calibration_finished), text(six, R.id.as_picture_show_tv));
        assertEquals(six.getString(R.string.exit), button.getText().toString());
        click(button);
        assertTrue(six.isFinishing());
    }

    @Test
    public void factoryCalibrationSendsBothMotorCalibrationsAndShowsTheAck() {
        ManufactoryCali310WuHan factory = open(ManufactoryCali310WuHan.class);
        click(factory.findViewById(R.id.motor_elec_zero_pos_cali_tv));
        click(factory.findViewById(R.id.motor_torque_dir_cali_tv));
        // The two taps must send one frame each, msgid 0x08 then 0x09, in tap order.
        List<Single_Tlv_Message_Typedef.ByReference> frames = gimbal.takeTlvFrames();
        assertEquals(2, frames.size());
        assertEquals(0x08, frames.get(0).msgid);
        assertEquals(0x09, frames.get(1).msgid);
        String torque = factory.getString(R.string.motor_torque_dir_calibration);
        // The result line names the last calibration started, the torque one. A command ack with
        // its fields left unset changes only the status part to acknowledged.
        assertEquals(torque + ": " + factory.getString(R.string.calibrationing), text(factory, R.id.factory_cali_result_tv));
        gimbal.send(MobileCmdPack.Tlv_Cmd_Ack_Msg_Encode(new Single_Tlv_Message_Typedef.ByReference(), new tlv_cmd_ack_t.ByReference()));
        assertEquals(torque + ": " + factory.getString(R.string.gimbal_has_acked), text(factory, R.id.factory_cali_result_tv));
    }
}
