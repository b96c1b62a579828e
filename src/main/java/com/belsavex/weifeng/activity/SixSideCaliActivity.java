/*
 * Walks the user through a six-face sensor calibration over Bluetooth LE, one face at a time,
 * driven by button taps and device acknowledgements. mCaliSixState is shared by the button handler
 * and the incoming-data callback, and it changes only through the state listener, which also
 * redraws the gimbal picture and the button label. From WAIT, a tap with a live connection moves
 * to X_POSITIVE. In each face state a tap sends a calibrate command whose step byte equals that
 * state's value, and an acknowledgement of step n moves to state n+1. Step 6 leads to FINISHED,
 * where a last tap closes the screen.
 */
package com.belsavex.weifeng.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.belsavex.weifeng.BaseActivity;
import com.belsavex.weifeng.R;
import com.belsavex.weifeng.bluetoothle.clibrary.CLibrary;
import com.belsavex.weifeng.bluetoothle.clibrary.single_tlv_frame;
import com.belsavex.weifeng.bluetoothle.clibrary.single_tlv_message;
import com.belsavex.weifeng.bluetoothle.msghandler.MobileCmdPack;
import com.belsavex.weifeng.utils.LogUtils;

public class SixSideCaliActivity extends BaseActivity {

    private static final String TAG = "SixFaceSetActivity";
    TextView appToolbarTitleTv;
    ImageView sixbacground;
    TextView calibraSixsideBtnTv;
    TextView asPictureShowTv;
    LinearLayout caliSuccessLinear;
    /**
     * Starting at WAIT means the first tap checks the connection instead of sending a command;
     * only the listener writes this field.
     */
    private int mCaliSixState = CaliSixSideState.CAL_SIXSIDE_STATE_WAIT;
    /**
     * The click handler and onMobileData both call through this without a null check, so it has to
     * be set first; onCreate sets it right after super.onCreate.
     */
    private CaliSixStateChangeListener caliSixStateChangeListener;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_sixsidecali;
    }

    /**
     * The views are used only after super.onCreate returns; nothing in this class assigns them, so
     * they must be in place by then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appToolbarTitleTv.setText(getString(R.string.six_side_calibration));
        initCalibrationListener();
    }

    /**
     * The handler reads mCaliSixState and advances it only by calling the listener, so each tap
     * acts on the state that the last acknowledgement left behind.
     */
    private void initCalibrationListener() {
        setCaliSixStateChangeListener(new SixSideCaliActivity.CaliSixStateChangeListener() {
            @Override
            public void sixStateChange(int state) {
                mCaliSixState = state;
                // Each face state swaps in that face's gimbal image and relabels the button as its
                // prompt; WAIT and FINISHED keep whatever image is showing.
                switch (mCaliSixState) {
                    case CaliSixSideState.CAL_SIXSIDE_STATE_WAIT:
                        calibraSixsideBtnTv.setText(getString(R.string.start_calibration));
                        break;
                    case CaliSixSideState.CAL_SIXSIDE_STATE_X_POSITIVE:
                        sixbacground.setBackgroundResource(R.drawable.calibration_gimbal_xp);
                        calibraSixsideBtnTv.setText(getString(R.string.calibration_x_positive_side));
                        break;
                    case CaliSixSideState.CAL_SIXSIDE_STATE_X_NEGATIVE:
                        sixbacground.setBackgroundResource(R.drawable.calibration_gimbal_xs);
                        calibraSixsideBtnTv.setText(getString(R.string.calibration_x_negative_side));
                        break;
                    case CaliSixSideState.CAL_SIXSIDE_STATE_Y_POSITIVE:
                        sixbacground.setBackgroundResource(R.drawable.calibration_gimbal_yp);
                        calibraSixsideBtnTv.setText(getString(R.string.calibration_y_positive_side));
                        break;
                    case CaliSixSideState.CAL_SIXSIDE_STATE_Y_NEGATIVE:
                        sixbacground.setBackgroundResource(R.drawable.calibration_gimbal_ys);
                        calibraSixsideBtnTv.setText(getString(R.string.calibration_y_negative_side));
                        break;
                    case CaliSixSideState.CAL_SIXSIDE_STATE_Z_POSITIVE:
                        sixbacground.setBackgroundResource(R.drawable.calibration_gimbal_zp);
                        calibraSixsideBtnTv.setText(getString(R.string.calibration_z_positive_side));
                        break;
                    case CaliSixSideState.CAL_SIXSIDE_STATE_Z_NEGATIVE:
                        sixbacground.setBackgroundResource(R.drawable.calibration_gimbal_zs);
                        calibraSixsideBtnTv.setText(getString(R.string.calibration_z_negative_side));

                        break;
                    // At FINISHED the button becomes the exit action and the hint text turns
                    // opaque red (ARGB 0xffff0000).
                    case CaliSixSideState.CAL_SIXSIDE_STATE_FINISHED:
                        calibraSixsideBtnTv.setText(getString(R.string.exit));
                        asPictureShowTv.setText(getString(R.string.calibration_finished));
                        asPictureShowTv.setTextColor(0xffff0000);
                        break;
                }

            }
        });
        calibraSixsideBtnTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In a face state a tap sends one command and shows the calibrating label, but the
                // state waits for the acknowledgement, so a second tap before then resends the
                // same step. Example: in X_NEGATIVE (2) the tap sends channel 1, step 2, and an
                // ack of step 2 later moves to Y_POSITIVE (3).
                switch (mCaliSixState) {
                    case CaliSixSideState.CAL_SIXSIDE_STATE_X_NEGATIVE:
                        sensorSixCalibrate((byte) 0x1, (byte) 0x2);
                        calibraSixsideBtnTv.setText(getString(R.string.calibrationing));
                        break;
                    case CaliSixSideState.CAL_SIXSIDE_STATE_X_POSITIVE:
                        sensorSixCalibrate((byte) 0x1, (byte) 0x1);
                        calibraSixsideBtnTv.setText(getString(R.string.calibrationing));
                        break;
                    case CaliSixSideState.CAL_SIXSIDE_STATE_Y_NEGATIVE:
                        sensorSixCalibrate((byte) 0x1, (byte) 0x4);
                        calibraSixsideBtnTv.setText(getString(R.string.calibrationing));
                        break;
                    case CaliSixSideState.CAL_SIXSIDE_STATE_Y_POSITIVE:
                        sensorSixCalibrate((byte) 0x1, (byte) 0x3);
                        calibraSixsideBtnTv.setText(getString(R.string.calibrationing));
                        break;
                    case CaliSixSideState.CAL_SIXSIDE_STATE_Z_NEGATIVE:
                        sensorSixCalibrate((byte) 0x1, (byte) 0x6);
                        calibraSixsideBtnTv.setText(getString(R.string.calibrationing));
                        break;
                    case CaliSixSideState.CAL_SIXSIDE_STATE_Z_POSITIVE:
                        sensorSixCalibrate((byte) 0x1, (byte) 0x5);
                        calibraSixsideBtnTv.setText(getString(R.string.calibrationing));
                        break;
                    // Only WAIT checks the link before moving on: with the current device
                    // connected it jumps to X_POSITIVE without sending anything, otherwise it asks
                    // for a reconnect and stays in WAIT.
                    case CaliSixSideState.CAL_SIXSIDE_STATE_WAIT:
                        if (BleManager.getInstance().isConnected(BleManager.getInstance().getCurrentConnetedBleDevice())
                                ) {
                            caliSixStateChangeListener.sixStateChange(CaliSixSideState.CAL_SIXSIDE_STATE_X_POSITIVE);
                        } else {
                            showToast(getString(R.string.bluetooth_has_disconnect_please_to_reconnect));
                        }
                        break;
                    case CaliSixSideState.CAL_SIXSIDE_STATE_FINISHED:
                        finish();
                        break;
                    // Reached only for a state outside the eight constants: it asks for a
                    // reconnect if the link is down, otherwise it tells the user to restart the
                    // app and the gimbal.
                    default:
                        if (!BleManager.getInstance().isConnected(BleManager.getInstance().getCurrentConnetedBleDevice())
                               ) {
                            showToast(getString(R.string.bluetooth_has_disconnect_please_to_reconnect));
                        } else {
                            showToast(getString(R.string.has_error_please_restart_app_and_gimbal));
                        }
                        break;
                }
            }
        });
    }

    /**
     * Values 1 to 6 double as the step byte sent for that face, and an acknowledgement of step n
     * leads to state n+1.
     */
    public interface CaliSixSideState {
        int CAL_SIXSIDE_STATE_WAIT = 0;
        int CAL_SIXSIDE_STATE_X_POSITIVE = 1;
        int CAL_SIXSIDE_STATE_X_NEGATIVE = 2;
        int CAL_SIXSIDE_STATE_Y_POSITIVE = 3;
        int CAL_SIXSIDE_STATE_Y_NEGATIVE = 4;
        int CAL_SIXSIDE_STATE_Z_POSITIVE = 5;
        int CAL_SIXSIDE_STATE_Z_NEGATIVE = 6;
        int CAL_SIXSIDE_STATE_FINISHED = 7;
    }

    //六面校准
    public void sensorSixCalibrate(byte channel, byte setp) {
        // Fills in sensor and step, encodes frame and message with MobileCmdPack and sends the
        // bytes over the current BLE connection; it returns at once, and the reply comes in
        // through onMobileData.
        single_tlv_frame.Single_Tlv_Message_Typedef.ByReference frame = new single_tlv_frame.Single_Tlv_Message_Typedef.ByReference();
        single_tlv_message.tlv_cal_sensor_t.ByReference msg = new single_tlv_message.tlv_cal_sensor_t.ByReference();
        msg.sensor = channel;
        msg.setp = setp;
        byte[] cmdBuff = MobileCmdPack.Tlv_Cal_Sensor_Msg_Encode(frame, msg);
        BleManager.getInstance().sendByteData(cmdBuff);
    }

    /**
     * An acknowledged step 1 moves on to X_NEGATIVE, and so on up to step 6, which moves on to
     * FINISHED; any other step value changes nothing beyond the log line.
     */
    @Override
    public void onMobileData(single_tlv_frame.Single_Tlv_Message_Typedef.ByReference message) {
        // message 7 carries the acknowledgement of a finished calibration step
        if (message.msgid == 7) {
            // The ack payload is decoded from the received frame into a fresh structure through
            // CLibrary before its step is read.
            single_tlv_message.tlv_cal_sensor_ack_t.ByReference msg = new single_tlv_message.tlv_cal_sensor_ack_t.ByReference();
            CLibrary.INSTANCE.Tlv_Cal_Sensor_Ack_Msg_Decode(message, msg);
            LogUtils.w(TAG, "sixcalibration step:" + msg.setp);
            switch (msg.setp) {
                case 1:
                    caliSixStateChangeListener.sixStateChange(CaliSixSideState.CAL_SIXSIDE_STATE_X_NEGATIVE);
                    break;
                case 2:
                    caliSixStateChangeListener.sixStateChange(CaliSixSideState.CAL_SIXSIDE_STATE_Y_POSITIVE);
                    break;
                case 3:
                    caliSixStateChangeListener.sixStateChange(CaliSixSideState.CAL_SIXSIDE_STATE_Y_NEGATIVE);
                    break;
                case 4:
                    caliSixStateChangeListener.sixStateChange(CaliSixSideState.CAL_SIXSIDE_STATE_Z_POSITIVE);
                    break;
                case 5:
                    caliSixStateChangeListener.sixStateChange(CaliSixSideState.CAL_SIXSIDE_STATE_Z_NEGATIVE);
                    break;
                case 6:
                    caliSixStateChangeListener.sixStateChange(CaliSixSideState.CAL_SIXSIDE_STATE_FINISHED);
                    break;
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Replaces any earlier listener, since only one is held.
     */
    public void setCaliSixStateChangeListener(CaliSixStateChangeListener caliSixStateChangeListener) {
        this.caliSixStateChangeListener = caliSixStateChangeListener;
    }

    /**
     * Receives the new state code each time the flow moves on; the activity's own implementation
     * stores it in mCaliSixState before updating the views.
     */
    public interface CaliSixStateChangeListener {
        void sixStateChange(int sixState);
    }
}
