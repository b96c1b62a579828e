/*
 * Drives a handheld gimbal over Bluetooth LE from one screen. Buttons, a joystick and speed
 * sliders become control frames or parameter writes, and incoming feedback frames update the
 * screen. onViewClicked and the rocker callbacks set mApp_Action, mUserControl and mControlOffset,
 * then call sendCMDCtrl, which packs all three into the shared appCtrlAppData struct and sends it.
 * For product style 0x10 the rocker instead sends a camera speed command built straight from angle
 * and length. onMobileData decodes feedback into mRunModeState and mOrientation, which the next
 * button press reads. It also forwards the states to the GimbalStateChangeListener installed at
 * the end of onCreate.
 */
package com.belsavex.weifeng.activity;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.belsavex.weifeng.BaseActivity;
import com.belsavex.weifeng.Interface.ObserverCmd;
import com.belsavex.weifeng.R;
import com.belsavex.weifeng.bluetoothle.bean.CamCMD;
import com.belsavex.weifeng.bluetoothle.bean.SingleCamMessage;
import com.belsavex.weifeng.bluetoothle.clibrary.CLibrary;
import com.belsavex.weifeng.bluetoothle.clibrary.WFParameters;
import com.belsavex.weifeng.bluetoothle.clibrary.single_tlv_frame;
import com.belsavex.weifeng.bluetoothle.clibrary.single_tlv_message;
import com.belsavex.weifeng.bluetoothle.msghandler.CameraCmdPack;
import com.belsavex.weifeng.bluetoothle.msghandler.MobileCmdPack;
import com.belsavex.weifeng.manager.GimbalProductManager;
import com.belsavex.weifeng.utils.LogUtils;
import com.belsavex.weifeng.utils.UtilsWF;
import com.belsavex.weifeng.widget.RockerView;

import java.util.Timer;
import java.util.TimerTask;

import butterknife.Bind;
import butterknife.OnClick;

/**
 * <p>
 * 描述：云台控制界面
 */
public class GimbalControllerActivity extends BaseActivity implements ObserverCmd {

    /**
     * Log tag used by both the Log.d and LogUtils calls in this screen.
     */
    private static final String TAG = "RemoteActivity2";

    @Bind(R.id.gimbal_full_follow_rel)
    RelativeLayout gimbalFullFollowRel;
    @Bind(R.id.gimbal_lock_mode_rel)
    RelativeLayout gimbalLockModeRel;
    @Bind(R.id.gimbal_semi_follow_rel)
    RelativeLayout gimbalSemiFollowRel;
    @Bind(R.id.gimbal_full_follow_tv)
    TextView gimbalFullFollowTv;
    @Bind(R.id.gimbal_lock_mode_tv)
    TextView gimbalLockModeTv;
    @Bind(R.id.gimbal_semi_follow_tv)
    TextView gimbalSemiFollowTv;
    @Bind(R.id.gimbal_start_switch_tv)
    TextView gimbalStartSwitchTv;
    @Bind(R.id.gimbal_start_switch_rel)
    RelativeLayout gimbalStartSwitchRel;
    @Bind(R.id.switch_orientation_view)
    ImageView switchOrientationView;
    @Bind(R.id.rocker_control)
    RockerView rockerControl;
    @Bind(R.id.rocker_speed_tv)
    TextView rockerSpeedTv;
    @Bind(R.id.gimbal_rocker_speed_sb)
    SeekBar gimbalRockerSpeedSb;
    @Bind(R.id.pitch_speed_tv)
    TextView pitchSpeedTv;
    @Bind(R.id.gimbal_pitch_speed_sb)
    SeekBar gimbalPitchSpeedSb;
    @Bind(R.id.heading_speed_tv)
    TextView headingSpeedTv;
    @Bind(R.id.gimbal_heading_speed_sb)
    SeekBar gimbalHeadingSpeedSb;
    @Bind(R.id.gimbal_speed_ctrl_linear)
    LinearLayout gimbalSpeedCtrlLinear;
    @Bind(R.id.gimbal_speed_setting_tv)
    TextView gimbalSpeedSettingTv;
    @Bind(R.id.gimbal_function_list_linear)
    LinearLayout gimbalFunctionListLinear;

    /**
     * Action byte written into every frame by sendCMDCtrl. Buttons set it to 7 (full follow), 8
     * (lock), 6 (semi follow), 1 or 2 (run state toggle) and 3 or 4 (orientation). Nothing resets
     * it, so later rocker frames carry the last action chosen.
     */
    private byte mApp_Action = (byte) 0;
    /**
     * Power mode from the last feedback frame (msgid 3). Values 0 or 3 make the start button send
     * action 2, and values 1 or 2 make it send action 1.
     */
    private byte mRunModeState = 0;
    private byte mOldRunModeState = 0;
    private byte mFollowMode = 1;
    private byte mOldFollowMode = 1;
    /**
     * View mode from feedback. The orientation button maps 0 to action 4 and 1 to action 3.
     */
    private byte mOrientation = 0;
    /**
     * Last orientation passed to the listener, so the rotation animation plays only when the
     * reported value actually changes.
     */
    private byte mOldOrientation = 0;

    /**
     * One struct instance taken from getInstance in onCreate and reused for every frame.
     * sendCMDCtrl overwrites the action and both speeds on each call, so no stale speed survives a
     * new frame.
     */
    single_tlv_message.tlv_app_ctrl_data_t.ByReference appCtrlAppData;

    private GimbalStateChangeListener gimbalStateChangeListener;
    private WFParameters wfParameters;
    private Timer sendCtrlTimer;

    /**
     * Direction codes kept in mUserControl. They are only compared in sendCMDCtrl to pick which
     * axis gets the speed and its sign; the codes themselves are not copied into the frame.
     */
    public static final byte USER_NULL = 0x0B;
    public static final byte USER_UP = 0x16;
    public static final byte USER_DOWN = 0x21;
    public static final byte USER_LEFT = 0x2C;
    public static final byte USER_RIGHT = 0x37;
    private byte mUserControl = USER_NULL;
    /**
     * Speed magnitude 0, 3, 7, 10 or 15, chosen from rocker distance. sendCMDCtrl applies the sign
     * per direction.
     */
    private byte mControlOffset;

    /**
     * Created with the no-argument constructor while the activity is built, so posted runnables
     * run on that thread's looper. It is used only for post and postDelayed; handleMessage adds
     * nothing.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Set from the IMU monitor: 0 when gimbal_state is 2, otherwise 1. The start button on product
     * style 0x10 sends quick order second byte 1 when this is 1, else 0.
     */
    private byte mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView toolbarTitleTv = findViewById(R.id.gimbal_controller_toolbar).findViewById(R.id.app_toolbar_title_tv);
        toolbarTitleTv.setText(getString(R.string.gimbal_control_interface));
        wfParameters = WFParameters.getInstance(GimbalControllerActivity.this);
        appCtrlAppData = single_tlv_message.tlv_app_ctrl_data_t.getInstance();
        Log.d(TAG, "GimbalProductManager.currProductStyle:" + GimbalProductManager.currProductStyle);
        // Style 0x10 gets the direct camera speed command on every rocker tick. Other styles get
        // the quantised direction and offset sent through the TLV control frame.
        if (GimbalProductManager.currProductStyle == (byte) 0x10) {
            setRockerControl();
        } else {
            rockerControlInit();
        }
        // Starts the connection poll before the slider and state listeners are installed. Feedback
        // handling in onMobileData needs the listener set by the last call.
        bluetoothListener();
        initSeekBarListener();
        initGimbalStateListener();
    }

    /**
     * Connection-poll timer. It cancels itself after the first failed check, and onDestroy cancels
     * it otherwise.
     */
    Timer timer;
    /**
     * Number of runs of the parameter-request timer. It is reset to 0 each time the speed panel
     * opens.
     */
    int cntRequest=0;
    @Override
    public void onCameraData(SingleCamMessage msg) {
        super.onCameraData(msg);
        // Only IMU monitor messages are handled here. gimbal_state 2 shows the camera-open label
        // and any other value shows stand-by.
        if (msg.cmd == CamCMD.CMD_ID.CMD_0B_IMU_MONITOR) {
            CameraCmdPack.Cmd_0b_imu_monitor_msg message = (CameraCmdPack.Cmd_0b_imu_monitor_msg) msg;
            if (message.gimbal_state == 2) {
                gimbalStartSwitchTv.setText(getString(R.string.camera_open));
                mode = 0;
            } else {
                gimbalStartSwitchTv.setText(getString(R.string.stand_by));
                mode = 1;
            }
        }
    }

    /**
     * 设置拖动事件监听
     */
    private void initSeekBarListener() {
        // Progress is shown live while dragging, but written to the gimbal only when the finger
        // lifts, so a drag costs one write per address.
        gimbalRockerSpeedSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                rockerSpeedTv.setText(progress + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                double progress = seekBar.getProgress();
                // Progress is scaled to a fraction, e.g. 45 becomes 0.45. The same value goes to
                // 0x001B and 0x001A, and the feedback case in onMobileData reads back only 0x001A.
                wfParameters.setFloatParameterValueWithParamAddr(0x0004, 0x001B, (float) (progress * 1.0 / 100.0));
                wfParameters.setFloatParameterValueWithParamAddr(0x0004, 0x001A, (float) (progress * 1.0 / 100.0));
            }
        });
        gimbalPitchSpeedSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                pitchSpeedTv.setText(progress + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // Pitch speed is written to address 0x0018 as progress / 100.
                wfParameters.setFloatParameterValueWithParamAddr(0x0004, 0x0018, (float) (progress * 1.0 / 100.0));
            }
        });
        gimbalHeadingSpeedSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                headingSpeedTv.setText(progress + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // Heading speed is written to address 0x0017 as progress / 100.
                wfParameters.setFloatParameterValueWithParamAddr(0x0004, 0x0017, (float) (progress * 1.0 / 100.0));
            }
        });
    }

    @Override
    public void onMobileData(single_tlv_frame.Single_Tlv_Message_Typedef.ByReference msg) {
        // msgid 3 is gimbal state feedback and msgid 16 is a parameter value reply. Any other id
        // is ignored.
        switch (msg.msgid) {
            case 3:
                single_tlv_message.tlv_app_gimbal_fdb_t.ByReference resDate = new single_tlv_message.tlv_app_gimbal_fdb_t.ByReference();
                CLibrary.INSTANCE.Tlv_App_Gimbal_Fdb_Msg_Decode(msg, resDate);

                // Run and follow states are forwarded on every feedback frame and just redraw the
                // buttons. Orientation is forwarded only on change because it starts an animation.
                mRunModeState = resDate.getPowerMode();
                gimbalStateChangeListener.runStateChangeListener(mRunModeState);
                mFollowMode = resDate.getWorkMode();
                gimbalStateChangeListener.followStateChangeListener(mFollowMode);
                mOrientation = resDate.getViewMode();
                if (mOldOrientation != mOrientation) {
                    mOldOrientation = mOrientation;
                    gimbalStateChangeListener.orientationStateChangeListener(mOrientation);
                }
                break;
            case 16:
                single_tlv_message.tlv_param_value_t.ByReference resParamValue = new single_tlv_message.tlv_param_value_t.ByReference();
                CLibrary.INSTANCE.Tlv_Param_Value_Msg_Decode(msg, resParamValue);
                // Replies map back to the sliders by scaling with 100, e.g. 0.45 gives progress 45
                // and a label formatted to one decimal. setProgress fires onProgressChanged, whose
                // integer label is then overwritten here. onStopTrackingTouch is not fired, so a
                // reply is not written back to the gimbal.
                switch ((int) resParamValue.param_id) {
                    case 0x001A:
                        gimbalRockerSpeedSb.setProgress((int) (resParamValue.param_value * 100));
                        rockerSpeedTv.setText("" + UtilsWF.formatDoubleDecimal((resParamValue.param_value * 100.0), 1));
                        break;
                    case 0x0018:
                        gimbalPitchSpeedSb.setProgress((int) (resParamValue.param_value * 100));
                        pitchSpeedTv.setText("" + UtilsWF.formatDoubleDecimal((resParamValue.param_value * 100.0), 1));
                        break;
                    case 0x0017:
                        gimbalHeadingSpeedSb.setProgress((int) (resParamValue.param_value * 100));
                        headingSpeedTv.setText("" + UtilsWF.formatDoubleDecimal((resParamValue.param_value * 100.0), 1));
                        break;
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both timers own background threads. Cancelling them stops later polls from running after
        // the screen is gone.
        if (sendCtrlTimer != null) {
            sendCtrlTimer.cancel();
            sendCtrlTimer = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void setRockerControl() {
        rockerControl.setCallbackCycle(70);
        // On each clock event, length is clamped to 246 and turned into a 0..1 fraction, then
        // scaled to 0..500 around the centre value 1500. Example: angle 90 at length 123 gives 0.5
        // and 250, so pitDis = 1500 - sin(90°)·250 = 1250 and yawDis = 1500 - cos(90°)·250 = 1500.
        // Full deflection at angle 0 gives pit 1500 and yaw 1000. An angle of -1 returns early, so
        // no frame is sent on that tick.
        rockerControl.setListener(new RockerView.RockerListener() {
            @Override
            public void callback(int events, int angle, float autoLength) {
                if (events == RockerView.EVENT_CLOCK) {
                    if (angle == -1) {
                        return;
                    }
                    float a = autoLength;
                    if (a > 246) {
                        a = 246;
                    }
                    float currentDistance = a / 246;
                    Log.d(TAG, "a==" + currentDistance);
                    double distance = (currentDistance) * 500;
                    double pitDis = 1500 - Math.sin(angle * Math.PI / 180) * distance;
                    double yawDis = 1500 - Math.cos(angle * Math.PI / 180) * distance;
                    // The short casts truncate toward zero. Because of the clamp, pitch and yaw
                    // stay within 1000..2000; the second value is fixed at 1500.
                    CameraCmdPack.Cmd_04_extern_speed_ctrl_msg msg = new CameraCmdPack.Cmd_04_extern_speed_ctrl_msg((byte) 0x03, (short) 1500, (short) pitDis, (short) yawDis);
                    byte[] data = msg.packSelf();
                    LogUtils.e("ControllerFragment", UtilsWF.bytesToHexString(data));
                    LogUtils.e("ControllerFragment", "pit===" + msg.pit + "yaw===" + msg.yaw);
                    BleManager.getInstance().sendByteData(data);
                }
            }
        });
    }

    private void rockerControlInit() {
        // The listener is attached 1000 ms after onCreate through mHandler. Rocker events before
        // then are not handled by this screen. The try block covers only the posting.
        sendCtrlTimer = new Timer("send_ctrl_sequence");

        try {
            if (rockerControl != null) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rockerControl.setListener(new RockerView.RockerListener() {
                            @Override
                            public void callback(int eventType, int currentAngle, float currentDistance) {
                                switch (eventType) {
                                    case RockerView.EVENT_ACTION:
                                        LogUtils.i("EVENT_ACTION-------->", "angle=" + currentAngle + " - distance" + currentDistance);
                                        break;
                                    case RockerView.EVENT_CLOCK:
                                        LogUtils.e("EVENT_CLOCK", "currentAngle=" + currentAngle + " - currentDistance" + currentDistance);
                                        // Only angle -1 together with distance 0 counts as
                                        // release. Release clears direction and offset and sends
                                        // the stop frame.
                                        if (currentAngle == -1 && currentDistance == 0) {
                                            mUserControl = USER_NULL;
                                            mControlOffset = 0;
                                            sendCMDCtrl();
                                        } else {
                                            // The sectors in degrees are: 0 to 44 and 315 to
                                            // 360 are right, 225 to 314 up, 135 to 224 left, 45 to
                                            // 134 down.
                                            if ((currentAngle < 45 && currentAngle >= 0) || (currentAngle >= 315 && currentAngle <= 360)) {
                                                mUserControl = USER_RIGHT;
                                            } else if (currentAngle >= 225 && currentAngle < 315) {
                                                mUserControl = USER_UP;
                                            } else if (currentAngle >= 135 && currentAngle < 225) {
                                                mUserControl = USER_LEFT;
                                            } else if (currentAngle >= 45 && currentAngle < 135) {
                                                mUserControl = USER_DOWN;
                                            }
                                            // Distance buckets: up to 60 gives 3, up to 120 gives
                                            // 7, up to 180 gives 10, and anything else gives 15.
                                            // Example: distance 100 gives offset 7. A zero
                                            // distance with a real angle also falls to 15. If the
                                            // angle matches no sector (for example -1 with a
                                            // non-zero distance), mUserControl keeps its previous
                                            // direction.
                                            if (currentDistance > 0 && currentDistance <= 60) {
                                                mControlOffset = 3;
                                            } else if (currentDistance > 60 && currentDistance <= 120) {
                                                mControlOffset = 7;
                                            } else if (currentDistance > 120 && currentDistance <= 180) {
                                                mControlOffset = 10;
                                            } else {
                                                mControlOffset = 15;
                                            }
                                            // Each clock event sends one frame, so frames leave at
                                            // the rocker's callback rate for as long as it is
                                            // held.
                                            sendCMDCtrl();
                                        }
                                        break;
                                }
                            }
                        });
                    }
                }, 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick({R.id.gimbal_full_follow_tv, R.id.gimbal_lock_mode_tv, R.id.gimbal_semi_follow_tv, R.id.gimbal_start_switch_tv,
            R.id.gimbal_speed_setting_tv, R.id.switch_orientation_view})
    public void onViewClicked(View view) {
        // Each case only picks mApp_Action. A single sendCMDCtrl after the switch sends it, so
        // every click, including the speed-panel toggle, sends a control frame with the current
        // action and rocker state.
        switch (view.getId()) {
            case R.id.gimbal_full_follow_tv://全跟随
                mApp_Action = (byte) 7;
                break;
            case R.id.gimbal_lock_mode_tv://锁定模式
                mApp_Action = (byte) 8;
                break;
            case R.id.gimbal_semi_follow_tv://半跟随模式
                mApp_Action = (byte) 6;
                break;
            case R.id.gimbal_start_switch_tv:
                //相机启动模式判断
                if (GimbalProductManager.currProductStyle == (byte) (0x10)) {
                    if (mode == 1) {
                        byte[] data = new CameraCmdPack.Cmd_11_quick_order_msg((byte) 1, (byte) 1).packSelf();
                        BleManager.getInstance().sendByteData(data);
                    } else {
                        byte[] data = new CameraCmdPack.Cmd_11_quick_order_msg((byte) 1, (byte) 0).packSelf();
                        BleManager.getInstance().sendByteData(data);
                    }
                }
                //启动模式判断
                if (mRunModeState == (byte) 0x00 || mRunModeState == (byte) 0x03) {
                    mApp_Action = (byte) 2;
                } else if (mRunModeState == (byte) 0x01 || mRunModeState == (byte) 0x02) {
                    mApp_Action = (byte) 1;
                }
                break;
            case R.id.gimbal_speed_setting_tv:
                // Closing the panel swaps the panels back. Opening it also asks the gimbal for the
                // three current speeds so the sliders show device values.
                if (gimbalSpeedCtrlLinear.getVisibility() == View.VISIBLE) {
                    gimbalSpeedSettingTv.setBackground(getResources().getDrawable(R.drawable.ring_white_selector));
                    gimbalSpeedCtrlLinear.setVisibility(View.GONE);
                    gimbalFunctionListLinear.setVisibility(View.VISIBLE);
                } else {
                    gimbalSpeedSettingTv.setBackground(getResources().getDrawable(R.drawable.ring_highlight_selector));
                    gimbalSpeedCtrlLinear.setVisibility(View.VISIBLE);
                    gimbalFunctionListLinear.setVisibility(View.GONE);
                    cntRequest=0;
                    // Starts at once and repeats every 300 ms. Runs one and two send the three
                    // requests 100 ms apart, and run three cancels the timer, so each request goes
                    // out twice. The sleeps block only the timer thread, not the UI.
                    final Timer timerRequestParam=new Timer("request_parameters");
                    timerRequestParam.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            cntRequest++;
                            if (cntRequest < 3) {
                                wfParameters.sendFloatParameterRequest(0x04, 0x0017);
                                SystemClock.sleep(100);
                                wfParameters.sendFloatParameterRequest(0x04, 0x0018);
                                SystemClock.sleep(100);
                                wfParameters.sendFloatParameterRequest(0x04, 0x001a);
                            }else {
                                timerRequestParam.cancel();
                            }
                            LogUtils.e(TAG, "尼玛尼玛尼玛尼玛尼玛尼玛尼玛尼玛尼玛尼玛尼玛尼玛尼玛尼玛");
                        }
                    },0,300);
                }
                break;
            case R.id.switch_orientation_view://旋转云台视图
                // Taps are ignored for 400 ms, longer than the 300 ms rotation animation, so quick
                // repeats do not send a burst of orientation actions.
                switchOrientationView.setClickable(false);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switchOrientationView.setClickable(true);
                    }
                }, 400);
                // Orientation values other than 0 or 1 leave mApp_Action unchanged.
                if (mOrientation == (byte) 0x00) {
                    mApp_Action = (byte) 4;
                } else if (mOrientation == (byte) 0x01) {
                    mApp_Action = (byte) 3;
                }
                break;
        }

        sendCMDCtrl();
    }

    /**
     * 设置选中效果
     */
    private void checkedButton(TextView tv, boolean flag) {
        // true gives the highlighted ring and false the plain white ring.
        if (flag) {
            tv.setBackgroundResource(R.drawable.ring_highlight_selector);
        } else {
            tv.setBackgroundResource(R.drawable.ring_white_selector);
        }
    }

    /**
     * Builds and sends one TLV control frame from mApp_Action, mUserControl and mControlOffset.
     */
    private void sendCMDCtrl() {
        // Speeds follow a fixed sign rule: left is +offset yaw, right is -offset yaw, up is
        // +offset pitch and down is -offset pitch. The other axis is zeroed. A new frame holder is
        // made per call, while the payload struct is shared.
        single_tlv_frame.Single_Tlv_Message_Typedef.ByReference msg = new single_tlv_frame.Single_Tlv_Message_Typedef.ByReference();
        appCtrlAppData.setApp_action(mApp_Action);
        switch (mUserControl) {
            case USER_LEFT://LEFT
                appCtrlAppData.yaw_spd = mControlOffset;
                appCtrlAppData.pitch_spd = 0x00;
                break;
            case USER_DOWN://DOWN
                appCtrlAppData.yaw_spd = 0x00;
                // Negation goes through byte and back to short. Offsets are at most 15, so e.g.
                // offset 7 becomes -7 unchanged.
                appCtrlAppData.pitch_spd = (short) ((byte) (mControlOffset * -1));
                break;
            case USER_RIGHT://  RIGHT
                appCtrlAppData.yaw_spd = (short) ((byte) (mControlOffset * -1));
                appCtrlAppData.pitch_spd = 0x00;
                break;
            case USER_UP://UP
                appCtrlAppData.yaw_spd = 0x00;
                appCtrlAppData.pitch_spd = mControlOffset;
                break;
            case USER_NULL://stop
                appCtrlAppData.yaw_spd = 0x00;
                appCtrlAppData.pitch_spd = 0x00;
                break;
            default:
                appCtrlAppData.yaw_spd = 0x00;
                appCtrlAppData.pitch_spd = 0x00;
                break;

        }
        // Encodes the shared payload into the new frame, and the resulting bytes are sent as a
        // single BLE write.
        byte[] data = MobileCmdPack.Tlv_App_Ctrl_Data_Msg_Encode(msg, appCtrlAppData);
        BleManager.getInstance().sendByteData(data);
    }


    /**
     * 旋转朝向图标，单位为四分之一圈
     */
    private void startRollAnim(int fromQuarter, int toQuarter) {
        // Quarter turns become degrees, e.g. (0, 1) rotates the icon from 0 to 90 over 300 ms.
        ObjectAnimator anim = ObjectAnimator.ofFloat(switchOrientationView, "rotation", 90 * fromQuarter, 90 * toQuarter);
        anim.setDuration(300);
        anim.start();
    }

    private void bluetoothListener() {

        // First check after 3 s, then every 4 s. On disconnect the toast is posted to mHandler
        // because the timer thread cannot touch views. The timer then stops, so the warning
        // appears at most once per screen.
        timer = new Timer("Listener_ble_isconnect");
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!BleManager.getInstance().isConnected(BleManager.getInstance().getCurrentConnetedBleDevice())) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showToast(getString(R.string.gimbal_has_no_connect));
                        }
                    });
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                }
            }
        }, 3000, 4000);
    }

    /**
     * 初始化云台状态变更接口
     */
    private void initGimbalStateListener() {

        // Called from onMobileData for each feedback frame. Run states 0 and 3 hide the
        // orientation icon and the three mode buttons, and states 1 and 2 show them.
        setGimbalStateChangeListener(new GimbalStateChangeListener() {
            @Override
            public void runStateChangeListener(byte newState) {
                switch (newState) {
                    case 0:
                    case 3:
                        gimbalStartSwitchTv.setText(getString(R.string.stand_by));
                        checkedButton(gimbalStartSwitchTv, false);
                        checkedButton(gimbalStartSwitchTv, false);
                        switchOrientationView.setVisibility(View.INVISIBLE);
                        switchOrientationView.setClickable(false);
                        gimbalSemiFollowRel.setVisibility(View.GONE);
                        gimbalFullFollowRel.setVisibility(View.GONE);
                        gimbalLockModeRel.setVisibility(View.GONE);
                        break;
                    case 1:
                    case 2:
                        gimbalStartSwitchTv.setText(getString(R.string.camera_open));
                        checkedButton(gimbalStartSwitchTv, true);
                        checkedButton(gimbalStartSwitchTv, true);
                        switchOrientationView.setVisibility(View.VISIBLE);
                        switchOrientationView.setClickable(true);
                        gimbalSemiFollowRel.setVisibility(View.VISIBLE);
                        gimbalFullFollowRel.setVisibility(View.VISIBLE);
                        gimbalLockModeRel.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;

                }
            }

            @Override
            public void orientationStateChangeListener(byte newdirect) {
                // Orientation 1 turns the icon from 0 to 90 degrees and 0 turns it back. Other
                // values leave it as is.
                switch (newdirect) {
                    case 0x01:
                        startRollAnim(0, 1);
                        break;
                    case 0x00:
                        startRollAnim(1, 0);
                        break;
                    default:
                        break;

                }

            }

            @Override
            public void followStateChangeListener(byte newMode) {
                // All three mode buttons are cleared first so exactly one is highlighted: 0 lock,
                // 1 semi, 2 full. Any other mode leaves none highlighted.
                checkedButton(gimbalSemiFollowTv, false);
                checkedButton(gimbalFullFollowTv, false);
                checkedButton(gimbalLockModeTv, false);
                switch (newMode) {
                    case 0x00://锁定模式
                        checkedButton(gimbalLockModeTv, true);
                        break;
                    case 0x01://半
                        checkedButton(gimbalSemiFollowTv, true);
                        break;
                    case 0x02://全
                        checkedButton(gimbalFullFollowTv, true);
                        break;
                    default:
                        break;

                }
            }
        });

    }

    /**
     * 设置状态切换监听
     */
    public void setGimbalStateChangeListener(GimbalStateChangeListener gimbalStateChangeListener) {
        // The listener set last is the one onMobileData calls. In this class only
        // initGimbalStateListener sets it.
        this.gimbalStateChangeListener = gimbalStateChangeListener;
    }

    /**
     * 云台状态切换监听
     */
    public interface GimbalStateChangeListener {
        // 运行模式
        void runStateChangeListener(byte newState);

        // 朝向
        void orientationStateChangeListener(byte newdirect);

        // 运动模式
        void followStateChangeListener(byte newMode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gimbalcontroller;
    }
}
