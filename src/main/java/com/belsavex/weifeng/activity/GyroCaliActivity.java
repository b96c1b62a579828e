/*
 * Runs the gimbal gyro calibration screen as a four-state machine (wait, calibrating, success,
 * failure), with every transition in this class going through the one CaliStateChangeListener
 * installed in onCreate. A tap in WAIT or FAILURE moves to calibrating, which sends a calibration
 * command over BLE and arms a 5-second timeout on mHandler. An ack frame decoded in onMobileData
 * then moves the state to success or failure. Each transition first clears pending handler
 * callbacks, then updates the button text and the pulsing result label, and onDestroy clears the
 * timeout and the last pulse.
 */
package com.belsavex.weifeng.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.clj.fastble.BleManager;
import com.belsavex.weifeng.BaseActivity;
import com.belsavex.weifeng.R;
import com.belsavex.weifeng.bluetoothle.clibrary.CLibrary;
import com.belsavex.weifeng.bluetoothle.clibrary.single_tlv_frame;
import com.belsavex.weifeng.bluetoothle.clibrary.single_tlv_message;
import com.belsavex.weifeng.bluetoothle.msghandler.MobileCmdPack;

public class GyroCaliActivity extends BaseActivity {
    public static final String TAG = "GyroCaliActivity";
    /**
     * Holds one of the GyroCaliState codes and starts at WAIT, so the first tap begins
     * calibration; the click handler and the timeout read it, and in this class only the listener
     * writes it.
     */
    public int mCaliState = GyroCaliState.CAL_SENSOR_GYRO_WAIT;

    @Bind(R.id.appToolbar_title_tv)
    TextView appToolbarTitleTv;
    @Bind(R.id.grogyfirstpic)
    ImageView groyfirstpic;
    @Bind(R.id.gyr_text)
    TextView gyr_text;
    @Bind(R.id.gyr_text2)
    TextView gyr_text2;
    @Bind(R.id.gyro_calibration_result)
    TextView gyroCaliResultTv;
    @Bind(R.id.gyro_text_click)
    TextView gyro_text_click;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gyrocali;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appToolbarTitleTv.setText(getString(R.string.gimbal_gyro_calibration));
        initListener();
    }

    @Override
    public void onMobileData(single_tlv_frame.Single_Tlv_Message_Typedef.ByReference pTlvFrame) {
        switch (pTlvFrame.msgid) {
            case 6:
                break;
            case 7:
                single_tlv_message.tlv_cal_sensor_ack_t.ByReference cal_sensor_message = new single_tlv_message.tlv_cal_sensor_ack_t.ByReference();
                CLibrary.INSTANCE.Tlv_Cal_Sensor_Ack_Msg_Decode(pTlvFrame, cal_sensor_message);
                // Only sensor 0 is handled: result 1 maps to SUCCESS and 2 to FAILURE, while any
                // other sensor or result leaves the state as it is, so a CALING attempt then ends
                // through the 5-second timeout.
                switch (cal_sensor_message.sensor) {
                    case 0: //gyro
                        if (cal_sensor_message.result == 1) {//成功
                            caliStateChangeListener.caliStateChange(GyroCaliState.CAL_SENSOR_GYRO_SUCCESS);
                        } else if (cal_sensor_message.result == 2) { //失败
                            caliStateChangeListener.caliStateChange(GyroCaliState.CAL_SENSOR_GYRO_FAILURE);
                        }
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Built with the no-argument constructor while the activity is constructed, so it is tied to
     * the main thread's looper and the timeout runnable runs there; handleMessage adds nothing, as
     * the handler is used only to post and clear that runnable.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Single sink for state changes: onMobileData, the click handler and the timeout runnable all
     * call it instead of writing mCaliState directly.
     */
    private GyroCaliActivity.CaliStateChangeListener caliStateChangeListener;

    /**
     * Has to run before any ack or tap arrives, since both paths call caliStateChangeListener
     * without a null check.
     */
    private void initListener() {
        setCaliStateChangeListener(new GyroCaliActivity.CaliStateChangeListener() {
            @Override
            public void caliStateChange(int state) {
                // The state is stored before the switch, so the timeout check and the click
                // handler see the new value.
                // An ack or a new attempt cancels the pending timeout.
                mHandler.removeCallbacksAndMessages(null);
                mCaliState = state;
                switch (mCaliState) {
                    case GyroCaliActivity.GyroCaliState.CAL_SENSOR_GYRO_WAIT://待校准
                        gyro_text_click.setText(getString(R.string.start_calibration));
                        break;
                    case GyroCaliActivity.GyroCaliState.CAL_SENSOR_GYRO_CALING://校准中
                        // The command is sent before the timeout is armed, and the old result
                        // label is hidden for the new attempt.
                        startCalibration();
                        gyro_text_click.setText(getString(R.string.calibrationing));
                        gyroCaliResultTv.setVisibility(View.GONE);
                        // no success reported within the timeout counts as failure
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // At 5000 ms without an ack, the attempt is reported as FAILURE.
                                if (mCaliState != GyroCaliActivity.GyroCaliState.CAL_SENSOR_GYRO_SUCCESS) {
                                    caliStateChangeListener.caliStateChange(GyroCaliActivity.GyroCaliState.CAL_SENSOR_GYRO_FAILURE);
                                }
                            }
                        }, 5000);
                        break;
                    case GyroCaliActivity.GyroCaliState.CAL_SENSOR_GYRO_SUCCESS://校准成功
                        // The button also reads success, and a later tap in this state finishes
                        // the activity.
                        gyroCaliResultTv.setVisibility(View.VISIBLE);
                        gyroCaliResultTv.setText(getString(R.string.calibration_success));
                        startAnimate(gyroCaliResultTv);
                        gyro_text_click.setText(getString(R.string.calibration_success));
                        break;
                    case GyroCaliActivity.GyroCaliState.CAL_SENSOR_GYRO_FAILURE://校准失败
                        gyroCaliResultTv.setVisibility(View.VISIBLE);
                        gyroCaliResultTv.setText(getString(R.string.calibration_failed));
                        startAnimate(gyroCaliResultTv);
                        // The button offers a retry; a tap from FAILURE starts a fresh CALING
                        // attempt with a new command and timer.
                        gyro_text_click.setText(getString(R.string.calibration_again));
                        break;
                }
            }
        });
        gyro_text_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no connected BLE device the tap only shows a toast, so no command is sent
                // and the state stays the same.
                if (!BleManager.getInstance().isConnected(BleManager.getInstance().getCurrentConnetedBleDevice())) {
                    showToast(getString(R.string.bluetooth_has_disconnect_please_to_reconnect));
                    return;
                }
                // Example trace: WAIT, tap, CALING (command sent, 5 s timer), ack with result 1,
                // SUCCESS, tap, finish; with no ack the timer moves CALING to FAILURE and the next
                // tap retries.
                switch (mCaliState) {
                    case GyroCaliActivity.GyroCaliState.CAL_SENSOR_GYRO_WAIT:
                        caliStateChangeListener.caliStateChange(GyroCaliActivity.GyroCaliState.CAL_SENSOR_GYRO_CALING);
                        break;
                    case GyroCaliActivity.GyroCaliState.CAL_SENSOR_GYRO_CALING:
                        showToast(getString(R.string.calibrationing));
                        break;
                    case GyroCaliActivity.GyroCaliState.CAL_SENSOR_GYRO_FAILURE:
                        caliStateChangeListener.caliStateChange(GyroCaliActivity.GyroCaliState.CAL_SENSOR_GYRO_CALING);
                        break;
                    case GyroCaliActivity.GyroCaliState.CAL_SENSOR_GYRO_SUCCESS:
                        GyroCaliActivity.this.finish();
                        break;
                }
            }
        });
    }


    /**
     * Holds only the most recent pulse, and only that one is cancelled in onDestroy.
     */
    private ObjectAnimator animator;

    private void startAnimate(View resultTv) {
        // Alpha goes from 1.0 to 0.4 in 1600 ms, then back (REVERSE), until a later pulse of the
        // same view or onDestroy cancels it; one full pulse takes 3200 ms.
        animator = ObjectAnimator.ofFloat(resultTv, "alpha", 1.0f, 0.4f);
        animator.setAutoCancel(true);
        animator.setDuration(1600);
        animator.setRepeatMode(ObjectAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
    }


    /**
     * Builds a sensor calibration request with sensor 0 and setp 1, has MobileCmdPack encode it
     * into bytes and writes them to the BLE device; nothing waits for a reply here, since the
     * answer arrives through onMobileData.
     */
    public void startCalibration() {
        single_tlv_message.tlv_cal_sensor_t.ByReference caliSensorT = new single_tlv_message.tlv_cal_sensor_t.ByReference();
        single_tlv_frame.Single_Tlv_Message_Typedef.ByReference tlvFrame = new single_tlv_frame.Single_Tlv_Message_Typedef.ByReference();
        caliSensorT.sensor = 0; //陀螺仪
        caliSensorT.setp = 1;
        byte[] uBytes = MobileCmdPack.Tlv_Cal_Sensor_Msg_Encode(tlvFrame, caliSensorT);
        BleManager.getInstance().sendByteData(uBytes);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the pending timeout stops it from driving a state change and view updates after
        // the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        if (animator != null) {
            animator.cancel();
        }
    }

    /**
     * The int values here are what mCaliState holds and what both switches compare against.
     */
    public interface GyroCaliState {
        int CAL_SENSOR_GYRO_WAIT = 0;
        int CAL_SENSOR_GYRO_CALING = 1;
        int CAL_SENSOR_GYRO_SUCCESS = 2;
        int CAL_SENSOR_GYRO_FAILURE = 3;
    }

    public interface CaliStateChangeListener {
        public void caliStateChange(int state);
    }

    /**
     * Replaces the listener; this class sets it once, from initListener.
     */
    public void setCaliStateChangeListener(GyroCaliActivity.CaliStateChangeListener listener) {
        this.caliStateChangeListener = listener;
    }
}
