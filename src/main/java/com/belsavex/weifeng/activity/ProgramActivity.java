/*
 * Runs a firmware update of three boards at addresses 0x01, 0x02 and 0x04 over a BleManager link,
 * driven by a state machine kept in state, event, result and retryCount. onMobileData decodes each
 * incoming frame, records per-board flags and versions, and raises events through setUpdateEvent;
 * dealWithEvent then sends the next request and moves the state on. A repeating 10 s timer resends
 * the current step's request, and after too many ticks it ends the attempt through
 * setUpdateResult, which returns the machine to version checking. Firmware images are read from
 * assets at creation and streamed one board at a time by a WFYmodem helper, whose ACK replies
 * drive the progress bar.
 */
package com.belsavex.weifeng.activity;

import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.belsavex.weifeng.BaseActivity;
import com.belsavex.weifeng.Interface.DialogOnClickListener;
import com.belsavex.weifeng.R;
import com.belsavex.weifeng.bluetoothle.WFYmodem.WFYmodem;
import com.belsavex.weifeng.bluetoothle.clibrary.CLibrary;
import com.belsavex.weifeng.bluetoothle.clibrary.WFBoardInfomation;
import com.belsavex.weifeng.bluetoothle.clibrary.WFParameters;
import com.belsavex.weifeng.bluetoothle.clibrary.single_tlv_frame;
import com.belsavex.weifeng.bluetoothle.clibrary.single_tlv_message;
import com.belsavex.weifeng.bluetoothle.msghandler.MobileCmdPack;
import com.belsavex.weifeng.utils.LogUtils;
import com.belsavex.weifeng.utils.UtilsWF;
import com.belsavex.weifeng.widget.NormalAlertDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The three nested interfaces only hold int constants: UpdateState values are stored in state,
 * UpdateEvent values in event and UpdateResult values in result.
 */
public class ProgramActivity extends BaseActivity {

    public static final String TAG = "ProgramActivity";
    /**
     * Kept in a field so the dialog's own button listener can dismiss it and clear the reference.
     */
    NormalAlertDialog dialogEixt;
    private WFParameters wfParameters;
    /**
     * Replaced by a new Timer on every startRequestAgainTimer call and set to null by
     * stopRequestAgainTimer, so at most one retry timer is referenced at a time.
     */
    Timer requestAgainTimer;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_program;
    }

    /**
     * 状态机状态
     */
    public interface UpdateState {
        //检测版本
        int UPDATE_STATE_CHECK_APP_VERSION = 0;
        //等待升级
        int UPDATE_STATE_WAIT_UPDATE = 1;
        //设置IAP_APP_FLAG状态 为 重启状态
        int UPDATE_STATE_SET_IAP_APP_RESET = 2;
        //请求IAP版本
        int UPDATE_STATE_REQUEST_IAP_VER = 3;
        //设置状态机状态，UpdateProcess为1，开始更新
        int UPDATE_STATE_SET_UPDATE_PROCESS_ING = 4;
        //请求APP版本
        int UPDATE_STATE_REQUEST_APP_VER = 5;
        //传输升级固件文件
        int UPDATE_STATE_PROCESS_YMODEM = 6;
        //设置IAP_APP_FLAG为跳转状态
        int UPDATE_STATE_SET_IAP_APP_SET = 7;
        //设置UpdateProcess为2，升级完成
        int UPDATE_STATE_SET_UPDATE_PROCESS_OK = 8;
        //升级完成
        int UPDATE_STATE_SUCCESS = 9;
    }

    /**
     * 事件
     */
    public interface UpdateEvent {
        //无事件
        int UPDATE_EVENT_NONE = 0;
        //获取所有版本
        int UPDATE_EVENT_GET_ALL_APP_VERSION = 1;
        //获取所有IAP版本
        int UPDATE_EVENT_GET_ALL_IAP_VERSION = 2;
        //IAP_APP_FLAG全部设置为重启模式
        int UPDATE_EVENT_ALL_IAP_APP_RESET = 3;
        //IAP_APP_FLAG全部设置为跳转模式
        int UPDATE_EVENT_ALL_IAP_APP_SET = 4;
        //Y模型传输完成
        int UPDATE_EVENT_YMODEM_SUCCESS = 5;
        //开始升级
        int UPDATE_EVENT_START_UPDATE = 6;
        //UpdateProgresing= 1
        int UPDATE_EVENT_UPDATE_PROCESS_ING = 7;
        //UpdateProgresing= 2
        int UPDATE_EVENT_UPDATE_PROCESS_OK = 8;
    }

    /**
     * 升级结果
     */
    public interface UpdateResult {
        //无升级结果
        int UPDATE_RESULT_NORMAL = 0;
        //获取版本超时
        int UPDATE_RESULT_CHECK_APP_VER_TIMEOUT = 1;
        //IAP_APP_FLAG设置为重启模式超时
        int UPDATE_RESULT_SET_IAP_APP_RESET_TIMEOUT = 2;
        //获取IAP版本超时
        int UPDATE_RESULT_REQUEST_IAP_VER_TIMEOUT = 3;
        //请求APP版本超时
        int UPDATE_RESULT_REQUEST_APP_VER_TIMEOUT = 4;
        //Y模型传输失败
        int UPDATE_RESULT_PROCESS_YMODEM_ERROR = 5;
        //IAP_APP_FLAG设置为跳转OK模式超时
        int UPDATE_RESULT_SET_IAP_APP_SET_TIMEOUT = 6;
        //UpdateProgresing=1
        int UPDATE_RESULT_UPDATE_PROCESS_ING_TIMEOUT = 7;
        //UpdateProgresing=2
        int UPDATE_RESULT_UPDATE_PROCESS_OK_TIMEOUT = 8;

        //升级成功
        int UPDATE_RESULT_SUCCESS = 9;
    }

    //命令帧
    single_tlv_frame.Single_Tlv_Message_Typedef.ByReference rxMessage = new single_tlv_frame.Single_Tlv_Message_Typedef.ByReference();
    single_tlv_frame.Single_Tlv_Message_Typedef.ByReference txMessage = new single_tlv_frame.Single_Tlv_Message_Typedef.ByReference();
    single_tlv_frame.Single_Tlv_Parse_Status_Typedef.ByReference rxStatus = new single_tlv_frame.Single_Tlv_Parse_Status_Typedef.ByReference();
    //参数请求与返回
    single_tlv_message.tlv_param_request_t.ByReference requestP = new single_tlv_message.tlv_param_request_t.ByReference();
    single_tlv_message.tlv_param_value_t.ByReference paramV = new single_tlv_message.tlv_param_value_t.ByReference();
    //Ymodem SOH
    single_tlv_message.tlv_ymodem_soh_t.ByReference sohYmodem = new single_tlv_message.tlv_ymodem_soh_t.ByReference();
    //Ymodem STX
    single_tlv_message.tlv_ymodem_stx_t.ByReference stxYmodem = new single_tlv_message.tlv_ymodem_stx_t.ByReference();
    //Ymodem辅助类
    WFYmodem ymodelTool;
    //成员参数
    int state;
    /**
     * state, event, result and retryCount are written from the UI thread and from the
     * request_again_timer thread, because requestTimerRun runs on the Timer thread; the methods
     * that write them and the timer are synchronized on the activity.
     */
    int event;
    int result;
    /**
     * Reset to 0 by setUpdateEvent, startRequestAgainTimer and stopRequestAgainTimer, and
     * incremented only in requestTimerRun, so it counts the timer ticks since the last event or
     * restart.
     */
    int retryCount;

    //用来进度条
    public int joyPackCount = 0, motorPackCount = 0, ahrsPackCount = 0;

    /**
     * For each board, IapAppFlag 0xFFFF and an empty swVersion or hwVersion mean no reply since
     * the last request, because the request methods write these values just before sending.
     */
    WFBoardInfomation joyBoardInfo;
    WFBoardInfomation motorBoradInfo;
    WFBoardInfomation ahrsBoardInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on so the device does not sleep while a transfer is under way.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        appToolbarTitleTv.setText(R.string.firmware_upgrade);

        // The shared parameter helper that every float and string request or write in this class
        // goes through.
        wfParameters = WFParameters.getInstance(this);

        initParameterListener();
        // Must run before sendZero, because sendZero calls requestAllAppVersion, which writes
        // swVersion on the three board objects and would fail if they were still null.
        initObject();

        /* 1. 发送全0 */
        sendZero();

        // Puts the machine in CHECK_APP_VERSION and starts the retry timer, so unanswered version
        // requests are resent every 10 s.
        startCheck();

        /* 3. 初始化Ymodel辅助对象 */
        initYmodem();
    }

    //初始化WFBoardInfomation对象，将固件bin文件转变为字节数组
    private void initObject() {
        // Each board object is keyed by its board address; the board's reply address (0x01, 0x02
        // or 0x04) picks which object onMobileData updates.
        joyBoardInfo = new WFBoardInfomation(MobileCmdPack.Board_Add_Enum.JOY_STICK);
        motorBoradInfo = new WFBoardInfomation(MobileCmdPack.Board_Add_Enum.MOTOR_ADDR);
        ahrsBoardInfo = new WFBoardInfomation(MobileCmdPack.Board_Add_Enum.AHRS);

        // The joystick board gets the yaw image, the motor board the roll image and the AHRS board
        // the pitch image; a failed read leaves byteContent null, which processYomodem checks
        // before it starts a transfer.
        joyBoardInfo.byteContent = getFromAssets("firmware_yaw.fw");
        motorBoradInfo.byteContent = getFromAssets("firmware_roll.fw");
        ahrsBoardInfo.byteContent = getFromAssets("firmware_pitch.fw");
    }

    private void initParameterListener() {
        // Both callbacks are empty; the replies that drive the update are decoded in onMobileData
        // instead.
        wfParameters.setParameterReceiveListener(new WFParameters.ParameterReceiveListener() {
            @Override
            public void floatParamters(single_tlv_message.tlv_param_value_t.ByReference byReference) {

            }

            @Override
            public void stringParameters(single_tlv_message.tlv_string_param_value_t.ByReference stringParam) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        //判断设备是否连接成功
        if (!BleManager.getInstance().isConnected(BleManager.getInstance().getCurrentConnetedBleDevice())) {
            showToast(getString(R.string.bluetooth_has_disconnect_please_to_reconnect));
        }
    }

    TextView deviceName;
    TextView motorVersions;
    TextView joystickVersions;
    TextView ahrsVersions;
    TextView upgradeSuccessTv;
    TextView progressTv;
    ProgressBar progressbarPb;
    Button startProgramingBt;
    LinearLayout upgradeParent;
    LinearLayout upgradeTipView;
    TextView appToolbarTitleTv;

    @Override
    public void onMobileData(single_tlv_frame.Single_Tlv_Message_Typedef.ByReference message) {
        single_tlv_message.tlv_param_value_t.ByReference tlmPV = null;
        single_tlv_message.tlv_string_param_value_t.ByReference sParamV = null;
        single_tlv_message.tlv_ymodem_cmd_t.ByReference rxYmodemCmd = null;
        // Message id 16 carries a float parameter, 19 a string parameter and 22 a YModem command;
        // any other id is ignored.
        switch (message.msgid) {
            //浮点型参数
            case 16:
                tlmPV = new single_tlv_message.tlv_param_value_t.ByReference();
                CLibrary.INSTANCE.Tlv_Param_Value_Msg_Decode(message, tlmPV);
                //参数地址和参数ID都符合才能处理，其他地址的不处理
                switch (tlmPV.param_id) {
                    //升级进度
                    case 0x28:
                        // Progress replies count only from address 1, and only the exact values
                        // 1.0 and 2.0 raise an event; any other value is ignored.
                        if (tlmPV.param_addr == 1) {
                            if (tlmPV.param_value == 1.0f) {
                                setUpdateEvent(UpdateEvent.UPDATE_EVENT_UPDATE_PROCESS_ING);
                            } else if (tlmPV.param_value == 2.0f) {
                                setUpdateEvent(UpdateEvent.UPDATE_EVENT_UPDATE_PROCESS_OK);
                            }
                        }
                        break;
                    //IAP_APP_FLAG标志位
                    case 1:
                        // The reply address picks the board; a reply from any other address
                        // changes no flag but still runs the check below.
                        switch (tlmPV.param_addr) {
                            case 0x01:
                                joyBoardInfo.IapAppFlag = (int) tlmPV.param_value;
                                LogUtils.w(TAG, "升级升级升级joyBoardInfo.IapAppFlag=IAP_APP_FLAG==" + joyBoardInfo.IapAppFlag);

                                break;
                            case 0x02:
                                motorBoradInfo.IapAppFlag = (int) tlmPV.param_value;
                                LogUtils.w(TAG, "升级升级升级motorBoradInfo.IapAppFlag=IAP_APP_FLAG==" + motorBoradInfo.IapAppFlag);

                                break;
                            case 0x04:
                                ahrsBoardInfo.IapAppFlag = (int) tlmPV.param_value;
                                LogUtils.w(TAG, "升级升级升级ahrsBoardInfo.IapAppFlag=IAP_APP_FLAG==" + ahrsBoardInfo.IapAppFlag);

                                break;
                        }
                        //三个节点的IapAppFlag都已收到
                        if ((joyBoardInfo.IapAppFlag != 0xFFFF) && (motorBoradInfo.IapAppFlag != 0xFFFF) && (ahrsBoardInfo.IapAppFlag != 0xFFFF)) {
                            //设置重启
                            if (state == UpdateState.UPDATE_STATE_SET_IAP_APP_RESET) {
                                //判断三个elrs的IAP_APP_FLAG，如果都设置成功则发送查询三个板子的IAP版本，否则重发三个板子的IAP_APP_FLAG
                                if ((joyBoardInfo.isIapAppFlagReset()) && (motorBoradInfo.isIapAppFlagReset()) && (ahrsBoardInfo.isIapAppFlagReset())) {
                                    setUpdateEvent(UpdateEvent.UPDATE_EVENT_ALL_IAP_APP_RESET);
                                } else {
                                    setAllIapAppFlag(FLAG_RESET);
                                    // Blocks the calling thread for 500 ms after setAllIapAppFlag
                                    // has already paused 200 ms after each of its three writes, so
                                    // one resend round takes about 1.1 s before the new request
                                    // goes out.
                                    SystemClock.sleep(500);
                                    requestAllIApAPPFlag();
                                }
                            } else if (state == UpdateState.UPDATE_STATE_SET_IAP_APP_SET) {
                                //判断三个elrs的IAP_APP_FLAG，如果都设置成功则发送更新进度请求刚才的进度否则重发三个板子的IAP_APP_FLAG
                                if ((joyBoardInfo.isIapAppFlagReset()) || (motorBoradInfo.isIapAppFlagReset()) || (ahrsBoardInfo.isIapAppFlagReset())) {
                                    setAllIapAppFlag(FLAG_SET);
                                    SystemClock.sleep(500);
                                    requestAllIApAPPFlag();
                                } else {
                                    setUpdateEvent(UpdateEvent.UPDATE_EVENT_ALL_IAP_APP_SET);
                                }
                            }

                        }

                        break;
                }

                break;
            //字符型参数
            case 19:
                sParamV = new single_tlv_message.tlv_string_param_value_t.ByReference();
                CLibrary.INSTANCE.Tlv_String_Param_Value_Msg_Decode(message, sParamV);
                switch (sParamV.param_id) {
                    //SW版本号为只读-4
                    case 4:
                        // Here the address is cast to short before matching, unlike the
                        // hardware-version branch below, which switches on param_addr directly.
                        switch ((short) sParamV.param_addr) {
                            case 1:
                                joyBoardInfo.swVersion = sParamV.getParamValueString();
                                joystickVersions.setText(sParamV.getParamValueString());
                                LogUtils.e(TAG, "joyBoardInfo.swVersion:===&&&===" + joyBoardInfo.swVersion);

                                break;
                            case 2:
                                motorBoradInfo.swVersion = sParamV.getParamValueString();
                                motorVersions.setText(sParamV.getParamValueString());
                                LogUtils.e(TAG, "motorBoardInfo.swVersion:===&&&===" + motorBoradInfo.swVersion);

                                break;
                            case 4:
                                ahrsBoardInfo.swVersion = sParamV.getParamValueString();
                                ahrsVersions.setText(sParamV.getParamValueString());
                                LogUtils.e(TAG, "ahrsBoardInfo.swVersion:===&&&===" + ahrsBoardInfo.swVersion);

                                break;
                        }
                        //判断三个板子版本是否都已收到
                        if (!joyBoardInfo.swVersion.equals("")
                                && !motorBoradInfo.swVersion.equals("")
                                && !ahrsBoardInfo.swVersion.equals("")) {
                            // Only the joystick board's result is logged here; the decision on all
                            // three boards is made in dealWithEvent and processYomodem.
                            LogUtils.e(TAG, "isLatestVersion===" + joyBoardInfo.isBoardAppIsLatestVersion());
                            setUpdateEvent(UpdateEvent.UPDATE_EVENT_GET_ALL_APP_VERSION);
                        }
                        break;
                    //产品名称-6
                    case 6:
                        // Answer to the product-name request (parameter 6 at address 0x07) sent
                        // from sendZero.
                        deviceName.setText(sParamV.getParamValueString());
                        break;
                    //BootLoader版本-3
                    case 3:
                        String hVersion = sParamV.getParamValueString();
                        switch (sParamV.param_addr) {
                            case 0x01:
                                joyBoardInfo.hwVersion = hVersion;
                                LogUtils.e(TAG, "joyBoardInfo.hwVersion:=====" + hVersion);
                                break;
                            case 0x02:
                                motorBoradInfo.hwVersion = hVersion;
                                LogUtils.e(TAG, "motorBoardInfo.hwVersion:======" + hVersion);
                                break;
                            case 0x04:
                                ahrsBoardInfo.hwVersion = hVersion;
                                LogUtils.e(TAG, "ahrsBoardInfo.hwVersion:======" + hVersion);
                                break;
                        }
                        //判断是否三个板子都在IAP模式
                        if (joyBoardInfo.isBoardInIap() && motorBoradInfo.isBoardInIap() && ahrsBoardInfo.isBoardInIap()) {
                            setUpdateEvent(UpdateEvent.UPDATE_EVENT_GET_ALL_IAP_VERSION);
                        }
                        break;
                }
                break;

            //YModem命令
            case 22:
                rxYmodemCmd = new single_tlv_message.tlv_ymodem_cmd_t.ByReference();
                CLibrary.INSTANCE.Tlv_Ymodem_Cmd_Msg_Decode(message, rxYmodemCmd);

                // Command 0 maps to RX_C, 2 to RX_ACK and 3 to RX_NACK in the YModem helper; other
                // command codes are dropped.
                switch (rxYmodemCmd.cmd) {
                    //yModem准备查收
                    case 0:
                        ymodelTool.setYmodemEvent(WFYmodem.YModem_Host_Event.YMODEM_EVENT_RX_C);
                        break;
                    //Y模型传输数据OK
                    case 2:
                        ymodelTool.setYmodemEvent(WFYmodem.YModem_Host_Event.YMODEM_EVENT_RX_ACK);

                        // The divisor is the total packet count of all three images plus one. For
                        // example, with 100, 200 and 99 packets the divisor is 400, and a
                        // progressVIndex of 200 gives 200 / 400 * 100 = 50%. The int cast
                        // truncates, so 99.75 shows as 99.
                        int progress = (int) (ymodelTool.progressVIndex * 1.0 / (joyPackCount + motorPackCount + ahrsPackCount + 1) * 100);
                        progressbarPb.setProgress(progress);
                        progressTv.setText(progress + "%");
                        // The success text appears only when the truncated value reaches exactly
                        // 100.
                        if (progress == 100) {
                            upgradeSuccessTv.setVisibility(View.VISIBLE);
                        }
                        break;
                    //Y模型传输过程中出错
                    case 3:
                        ymodelTool.setYmodemEvent(WFYmodem.YModem_Host_Event.YMODEM_EVENT_RX_NACK);
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    //点击事件
    public void onViewClicked(View view) {
        LogUtils.e(TAG, "====state状态为====" + state + "====" + "event状态为====" + event);
        switch (view.getId()) {
            case R.id.start_programing_bt:
                // Every button action requires a live link; otherwise only the disconnect message
                // is shown.
                if (BleManager.getInstance().isConnected(BleManager.getInstance().getCurrentConnetedBleDevice())) {
                    switch (state) {
                        case UpdateState.UPDATE_STATE_CHECK_APP_VERSION:
                            showToast(getString(R.string.wait_firmware_check_version));
                            // While versions are still being checked, a tap sends the version
                            // request again at once instead of waiting for the next timer tick.
                            requestAllAppVersion();
                            break;
                        case UpdateState.UPDATE_STATE_WAIT_UPDATE:
                            showToast(getString(R.string.upgrade_already_start));
                            // Only in WAIT_UPDATE does a tap start the update; every state between
                            // START_UPDATE and success falls to the default toast.
                            startUpdate();
                            break;
                        case UpdateState.UPDATE_STATE_SET_UPDATE_PROCESS_OK:
                        case UpdateState.UPDATE_STATE_SUCCESS:
                            showToast(getString(R.string.gimbal_is_latest));
                            break;
                        default:
                            showToast(getString(R.string.is_in_upgrading));
                            break;
                    }
                } else {
                    showToast(getString(R.string.bluetooth_has_disconnect_please_to_reconnect));
                }
                break;
        }
    }

    /* 初始化串口数据，发送 */
    public void sendZero() {
        // 1100 zero bytes go out in one send before any request; a new Java byte array already
        // holds zeros, and the loop writes them explicitly.
        byte[] sendByteArray = new byte[1100];
        for (int i = 0; i < 1100; i++) {
            sendByteArray[i] = (byte) 0;
        }
        BleManager.getInstance().sendByteData(sendByteArray);

        //同时请求所有应用版本号和产品名称
        requestAllAppVersion();
        wfParameters.sendStringParameterRequest(0x07, 0x06);
    }

    /* 开始检测版本 */
    public void startCheck() {
        // The state is set before the timer starts, so the first tick, 10 s later, resends the
        // version request.
        state = UpdateState.UPDATE_STATE_CHECK_APP_VERSION;
        startRequestAgainTimer();
        // NORMAL is the one result that leaves the state and the timer as they are.
        setUpdateResult(UpdateResult.UPDATE_RESULT_NORMAL);
    }

    /* 初始化Ymodem结构体 */
    private void initYmodem() {
        // Created after the first requests have gone out; onMobileData's YModem branch and
        // processYomodem both use this object.
        ymodelTool = new WFYmodem(ProgramActivity.this);
        ymodelTool.progressVIndex = 0;
        ymodelTool.setYmodemValueChangeListener(new WFYmodem.YmodemValueChangeListener() {
            @Override
            public void resultChanged(int result) {
                switch (result) {
                    case WFYmodem.YModem_Host_Result.YMODEM_RESULT_NORMAL:
                        break;
                    // A finished transfer of one board becomes an event, so the state machine
                    // re-reads versions and picks the next board.
                    case WFYmodem.YModem_Host_Result.YMODEM_RESULT_SUCCESS:
                        setUpdateEvent(UpdateEvent.UPDATE_EVENT_YMODEM_SUCCESS);
                        break;
                    default:
                        // Any other non-normal result ends the attempt: setUpdateResult moves
                        // state back to CHECK_APP_VERSION and stops the retry timer.
                        setUpdateResult(UpdateResult.UPDATE_RESULT_PROCESS_YMODEM_ERROR);
                        // A timeout comes from the YModem timer thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An event mismatch asks the user to upgrade again; every other
                                // failure is reported as a timeout.
                                showToast(getString(result == WFYmodem.YModem_Host_Result.YMODEM_RESULT_EVENT_DISMATCH ? R.string.upgrade_fail_need_upgrade_again : R.string.upgrade_time_out));
                            }
                        });
                        break;
                }
            }
        });
    }

    public void startUpdate() {
        // START_UPDATE is only acted on while state is WAIT_UPDATE; in any other state
        // dealWithEvent leaves it unused.
        setUpdateEvent(UpdateEvent.UPDATE_EVENT_START_UPDATE);
    }

    /* 设置事件 */
    public synchronized void setUpdateEvent(int event) {
        // 重新设置定时器
        startRequestAgainTimer();

        // The timer is restarted first, so each new step gets a full 10 s before its first resend;
        // dealWithEvent then runs while this call still holds the activity lock.
        this.event = event;
        retryCount = 0;
        dealWithEvent();
    }

    /* 重新设置定时器 */
    public synchronized void startRequestAgainTimer() {
        // 重置重试创次数
        retryCount = 0;
        //如果这个定时器 timer 不为空，先取消，再置空
        if (requestAgainTimer != null) {
            // Cancels the old timer before making a new one, so two timers never resend the same
            // step.
            requestAgainTimer.cancel();
            requestAgainTimer = null;
        }
        //然后 timer 对象重新生成一个新对象
        requestAgainTimer = new Timer("request_again_timer");
        //表示等10秒后，每隔10秒执行一次timer定时器内的内容
        requestAgainTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread and takes the activity lock, so it cannot
                // interleave with setUpdateEvent or setUpdateResult.
                requestTimerRun();
            }
            //四个参数（TimerTask task,long delay,long period）
            //其中第二个long型是你想delay多久再执行task，第三个long型为每次执行task的间隔时间。
        }, 10000, 10000);
    }

    /* 请求计时器触发 */
    public synchronized void requestTimerRun() {
        // 超时次数判断
        boolean timeOut = ++retryCount > 5;
        // timeOut becomes true once the incremented count passes 5: ticks 1 to 5, at 10 s to 50 s
        // after the last restart, resend the request, and tick 6, at about 60 s, ends the attempt.
        switch (state) {
            case UpdateState.UPDATE_STATE_CHECK_APP_VERSION:
                // setUpdateResult cancels this same timer from inside its own task; Timer allows
                // that, and no further ticks run.
                if (timeOut == true) {
                    setUpdateResult(UpdateResult.UPDATE_RESULT_CHECK_APP_VER_TIMEOUT);
                } else {
                    // 继续请求检测版本
                    requestAllAppVersion();
                }
                break;
            case UpdateState.UPDATE_STATE_SET_IAP_APP_RESET:
                if (timeOut == true) {
                    setUpdateResult(UpdateResult.UPDATE_RESULT_SET_IAP_APP_RESET_TIMEOUT);
                } else {
                    // 超时继续设置IAP标志为重启状态
                    setAllIapAppFlag(FLAG_RESET);
                    // The retry path pauses 300 ms before re-requesting, against 500 ms in
                    // onMobileData, while the lock stays held for the whole wait.
                    SystemClock.sleep(300);
                    requestAllIApAPPFlag();
                }
                break;
            case UpdateState.UPDATE_STATE_REQUEST_IAP_VER:
                if (timeOut == true) {
                    setUpdateResult(UpdateResult.UPDATE_RESULT_REQUEST_IAP_VER_TIMEOUT);
                } else {
                    // 继续重新复位ELRS节点，请求IAP版本号
                    sendAllBoardResetCmd();
                    SystemClock.sleep(300);
                    requestAllIApVersion();
                }
                break;
            case UpdateState.UPDATE_STATE_SET_UPDATE_PROCESS_ING:
                if (timeOut == true) {
                    setUpdateResult(UpdateResult.UPDATE_RESULT_UPDATE_PROCESS_ING_TIMEOUT);
                } else {
                    // 继续设置标志状态
                    setUpdateProcess(1);
                    SystemClock.sleep(300);
                    requestUpdateProcess();
                }
                break;
            case UpdateState.UPDATE_STATE_REQUEST_APP_VER:
                if (timeOut == true) {
                    setUpdateResult(UpdateResult.UPDATE_RESULT_REQUEST_APP_VER_TIMEOUT);
                } else {
                    requestAllAppVersion();
                }
                break;
            case UpdateState.UPDATE_STATE_SET_IAP_APP_SET:
                if (timeOut == true) {
                    setUpdateResult(UpdateResult.UPDATE_RESULT_SET_IAP_APP_SET_TIMEOUT);
                } else {
                    setAllIapAppFlag(FLAG_SET);
                    SystemClock.sleep(300);
                    requestAllIApAPPFlag();
                }
                break;
            case UpdateState.UPDATE_STATE_SET_UPDATE_PROCESS_OK:
                if (timeOut == true) {
                    setUpdateResult(UpdateResult.UPDATE_RESULT_UPDATE_PROCESS_OK_TIMEOUT);
                } else {
                    setUpdateProcess(2);
                    SystemClock.sleep(300);
                    requestUpdateProcess();
                }
                break;
            // WAIT_UPDATE, PROCESS_YMODEM and SUCCESS resend nothing on a tick; during
            // PROCESS_YMODEM, failures are reported by the YModem helper's result listener.
            default:
                break;
        }
    }

    /* 发送所有节点复位命令 */
    public void sendAllBoardResetCmd() {
        // A fresh local frame is built for each call rather than using the field of the same name.
        single_tlv_frame.Single_Tlv_Message_Typedef.ByReference txMessage = new single_tlv_frame.Single_Tlv_Message_Typedef.ByReference();
        single_tlv_message.tlv_cmd_t.ByReference cmd = new single_tlv_message.tlv_cmd_t.ByReference();
        // Address 0x07 covers all three board addresses ORed together; command 0 is the reset that
        // dealWithEvent sends before asking for IAP versions.
        cmd.addr = (byte) 0x07;
        cmd.cmd = (byte) 0x00;

        // The encoded frame is sent as raw bytes straight through BleManager, not through
        // wfParameters.
        byte[] data = MobileCmdPack.Tlv_Cmd_Msg_Encode(txMessage, cmd);
        BleManager.getInstance().sendByteData(data);
    }

    /**
     * FLAG_RESET and FLAG_SET are the two values written to parameter 1 at each board; replies are
     * checked with isIapAppFlagReset.
     */
    final float FLAG_RESET = 0.0f;
    final float FLAG_SET = 21930.0f;

    /* 设置所有ELRS节点升级标志位 */
    public void setAllIapAppFlag(float flag) {
        // Writes parameter 1 to each board in turn with a 200 ms pause after each write, so a call
        // blocks its thread for about 600 ms.
        wfParameters.setFloatParameterValueWithParamAddr(0x01, 0x01, flag);
        SystemClock.sleep(200);
        wfParameters.setFloatParameterValueWithParamAddr(0x02, 0x01, flag);
        SystemClock.sleep(200);
        wfParameters.setFloatParameterValueWithParamAddr(0x04, 0x01, flag);
        SystemClock.sleep(200);
    }

    /* 请求升级进度标志（参数0x28） */
    public void requestUpdateProcess() {
        // Progress is read only from address 0x01, matching the address filter on parameter 0x28
        // in onMobileData.
        wfParameters.sendFloatParameterRequest(0x01, 0x28);
    }

    /* 设置升级进度标志（1为开始升级，2为升级完成）*/
    public void setUpdateProcess(float state) {
        // The parameter named state is the progress value to write, 1 or 2, and shadows the state
        // field.
        wfParameters.setFloatParameterValueWithParamAddr(0x01, 0x28, state);
    }

    /* 事件处理函数 */
    public void dealWithEvent() {
        LogUtils.e(TAG, "====updateState===" + state + "%%%" + "updateEvent==" + event);
        // Each case acts only on the one event it expects; any other event leaves state unchanged
        // and waits for the timer to resend.
        switch (state) {
            //检测版本
            case UpdateState.UPDATE_STATE_CHECK_APP_VERSION:
                // 已经获取所有版本
                if (event == UpdateEvent.UPDATE_EVENT_GET_ALL_APP_VERSION) {
                    // 各个板子版本都已经是最新直接跳转
                    if (joyBoardInfo.isBoardAppIsLatestVersion()
                            && motorBoradInfo.isBoardAppIsLatestVersion()
                            && ahrsBoardInfo.isBoardAppIsLatestVersion()) {
                        //请求各个板块的AppIapflag
                        requestAllIApAPPFlag();
                        state = UpdateState.UPDATE_STATE_SET_IAP_APP_SET;
                    } else {
                        state = UpdateState.UPDATE_STATE_WAIT_UPDATE;
                    }
                }
                break;
            //等待升级
            case UpdateState.UPDATE_STATE_WAIT_UPDATE:
                // Reached from a button tap through startUpdate; the flags are requested first so
                // onMobileData can see whether they are already in reset.
                if (event == UpdateEvent.UPDATE_EVENT_START_UPDATE) {
                    //请求三个板块的IapAppFlag
                    requestAllIApAPPFlag();
                    state = UpdateState.UPDATE_STATE_SET_IAP_APP_RESET;
                }
                break;
            //各个板子的IapFlag改变
            case UpdateState.UPDATE_STATE_SET_IAP_APP_RESET:
                // The reset command is sent before the IAP version request, with a 300 ms gap, so
                // the boards answer after restarting.
                if (event == UpdateEvent.UPDATE_EVENT_ALL_IAP_APP_RESET) {
                    //发送所有节点复位命令
                    sendAllBoardResetCmd();
                    SystemClock.sleep(300);
                    //请求各个板块的Iap版本
                    requestAllIApVersion();
                    state = UpdateState.UPDATE_STATE_REQUEST_IAP_VER;
                }
                break;
            //获取所有IAP版本后，设置升级进度为1
            case UpdateState.UPDATE_STATE_REQUEST_IAP_VER:
                // Progress 1 is written and read back; the reply from address 1 with value 1.0
                // raises UPDATE_PROCESS_ING.
                if (event == UpdateEvent.UPDATE_EVENT_GET_ALL_IAP_VERSION) {
                    setUpdateProcess(1);
                    SystemClock.sleep(300);
                    requestUpdateProcess();
                    state = UpdateState.UPDATE_STATE_SET_UPDATE_PROCESS_ING;
                }
                break;
            case UpdateState.UPDATE_STATE_SET_UPDATE_PROCESS_ING:
                // The app versions are read again so processYomodem can tell which boards still
                // need an image.
                if (event == UpdateEvent.UPDATE_EVENT_UPDATE_PROCESS_ING) {
                    //请求所有App的版本信息
                    requestAllAppVersion();
                    state = UpdateState.UPDATE_STATE_REQUEST_APP_VER;
                }

                break;
            //获取所有版本后传输固件数据
            case UpdateState.UPDATE_STATE_REQUEST_APP_VER:
                // processYomodem sets the next state itself: PROCESS_YMODEM for a board that needs
                // an image, or SET_IAP_APP_SET when none does.
                if (event == UpdateEvent.UPDATE_EVENT_GET_ALL_APP_VERSION) {
                    processYomodem();
                }
                break;

            case UpdateState.UPDATE_STATE_PROCESS_YMODEM:
                // After one board's transfer, the machine returns to REQUEST_APP_VER and re-reads
                // versions; this loop runs once per outdated board until processYomodem finds all
                // three current.
                if (event == UpdateEvent.UPDATE_EVENT_YMODEM_SUCCESS) {
                    state = UpdateState.UPDATE_STATE_REQUEST_APP_VER;
                    requestAllAppVersion();
                }
                break;
            //IAP_APP_FLAG设置为跳转状态后，设置升级进度为2
            case UpdateState.UPDATE_STATE_SET_IAP_APP_SET:
                // The bar is forced to 100% here, before the board confirms progress 2;
                // exitInterfaceTips treats 100% as finished.
                if (event == UpdateEvent.UPDATE_EVENT_ALL_IAP_APP_SET) {
                    setUpdateProcess(2);
                    SystemClock.sleep(500);
                    LogUtils.w(TAG, "setUpdateProcess==22222&&&&2222");
                    //请求几个板子的updateProcess
                    requestUpdateProcess();
                    //升级成功显示
                    progressbarPb.setProgress(100);
                    progressTv.setText(100 + "%");
                    upgradeSuccessTv.setVisibility(View.VISIBLE);

                    state = UpdateState.UPDATE_STATE_SET_UPDATE_PROCESS_OK;
                }
                break;
            case UpdateState.UPDATE_STATE_SET_UPDATE_PROCESS_OK:
                // Progress 2 confirmed from address 1 ends the run; setUpdateResult stops the
                // timer, and the state set after it holds the machine in SUCCESS.
                if (event == UpdateEvent.UPDATE_EVENT_UPDATE_PROCESS_OK) {
                    setUpdateResult(UpdateResult.UPDATE_RESULT_SUCCESS);
                    state = UpdateState.UPDATE_STATE_SUCCESS;
                }
                break;
        }
    }

    /* 请求各个板块的AppIapflag */
    public void requestAllIApAPPFlag() {
        //先将标志位置空
        joyBoardInfo.IapAppFlag = 0xFFFF;
        // The sentinels must be set before the request goes out, or an old flag could pass the
        // all-received check in onMobileData.
        motorBoradInfo.IapAppFlag = 0xFFFF;
        ahrsBoardInfo.IapAppFlag = 0xFFFF;
        //请求
        wfParameters.sendFloatParameterRequest(0X07, 0X01);
    }

    /* 请求各个板块的Iap版本 */
    public void requestAllIApVersion() {
        //先将版本置空
        joyBoardInfo.hwVersion = "";
        // Cleared so the all-in-IAP check in onMobileData only passes on replies to this round of
        // requests.
        motorBoradInfo.hwVersion = "";
        ahrsBoardInfo.hwVersion = "";
        // Hardware versions are requested from each address separately, three requests in all,
        // while app versions use one request to 0x07.
        wfParameters.sendStringParameterRequest(0x01, 0x03);
        wfParameters.sendStringParameterRequest(0x02, 0x03);
        wfParameters.sendStringParameterRequest(0x04, 0x03);
    }

    /* 获取所有应用版本 */
    public void requestAllAppVersion() {
        // Cleared so the check in onMobileData waits for three fresh replies before raising
        // GET_ALL_APP_VERSION.
        joyBoardInfo.swVersion = "";
        motorBoradInfo.swVersion = "";
        ahrsBoardInfo.swVersion = "";
        wfParameters.sendStringParameterRequest(0x07, 0x04);
    }

    /**
     * NORMAL leaves the state and the timer running. Every other result, a timeout included, sends
     * the machine back to CHECK_APP_VERSION and stops the timer; after SUCCESS the caller then sets
     * the SUCCESS state, so the finished screen holds.
     */
    public synchronized void setUpdateResult(int updateResult) {
        // result is only stored here; the switch below decides whether the attempt ends.
        this.result = updateResult;
        switch (updateResult) {
            case UpdateResult.UPDATE_RESULT_NORMAL:
                break;
            // This case has no code of its own and runs the default branch.
            case UpdateResult.UPDATE_RESULT_UPDATE_PROCESS_ING_TIMEOUT:
                // falls through: this timeout ends the attempt as the others do
            default:
                state = UpdateState.UPDATE_STATE_CHECK_APP_VERSION;
                LogUtils.e(TAG, "setUpdateResult" + state);
                stopRequestAgainTimer();
                break;
        }
    }

    /* 关闭定时器 */
    public synchronized void stopRequestAgainTimer() {
        // 重置重试创次数
        retryCount = 0;
        // Safe to call when no timer exists; the count is reset in either case.
        if (requestAgainTimer != null) {
            requestAgainTimer.cancel();
            requestAgainTimer = null;
        }
    }
    //Y模型传输数据
    public void processYomodem() {
        //更新固件，配置Addr，调用启动更新
        if (!joyBoardInfo.isBoardAppIsLatestVersion()) {
            // Boards are tried in a fixed order (joystick, then motor, then AHRS), and one image
            // is sent per call; the next board is chosen after the version re-check.
            state = UpdateState.UPDATE_STATE_PROCESS_YMODEM;
            if (joyBoardInfo.byteContent != null) {
                // configAddr sets the target board address and the image bytes before
                // startYmodemUpdate begins the transfer.
                ymodelTool.configAddr(0x01, joyBoardInfo.byteContent);
                ymodelTool.startYmodemUpdate();
            } else {
                // With no image, no transfer starts and a toast names the file, while state stays
                // PROCESS_YMODEM.
                showToast(getString(R.string.file_open_error) + ":YAW_bin");
            }
        }
        //配置电机应用
        else if (!motorBoradInfo.isBoardAppIsLatestVersion()) {
            state = UpdateState.UPDATE_STATE_PROCESS_YMODEM;
            if (motorBoradInfo.byteContent != null) {
                ymodelTool.configAddr(0x02, motorBoradInfo.byteContent);
                ymodelTool.startYmodemUpdate();
            } else {
                showToast(getString(R.string.file_open_error) + ":ROLL_bin");
            }
        }
        //配置Ahrs应用
        else if (!ahrsBoardInfo.isBoardAppIsLatestVersion()) {
            state = UpdateState.UPDATE_STATE_PROCESS_YMODEM;
            if (ahrsBoardInfo.byteContent != null) {
                ymodelTool.configAddr(0x04, ahrsBoardInfo.byteContent);
                ymodelTool.startYmodemUpdate();
            } else {
                showToast(getString(R.string.file_open_error) + ":AHRS_bin");
            }
        }
        //全部版本最新不传输数据，直接请求各个板块的IapFlag信息
        else {
            // With no board left to update, the flags are requested so the set-flag step can
            // confirm jump mode.
            state = UpdateState.UPDATE_STATE_SET_IAP_APP_SET;
            requestAllIApAPPFlag();
        }
        // Pack counts are recomputed after every choice; a count is only written for a board still
        // out of date, so a finished board keeps its earlier count.
        updateWhichBinPacks();
    }

    /* 根据固件大小计算有多少个包并赋值 （每个包为1024字节）*/
    public void updateWhichBinPacks() {
        // Rounds up to whole 1024-byte packets: 2500 bytes gives 2 full packets plus 452 bytes, so
        // 3; 2048 bytes gives exactly 2.
        if ((!joyBoardInfo.isBoardAppIsLatestVersion()) && (joyBoardInfo.byteContent != null)) {
            int size = joyBoardInfo.byteContent.length;
            int x = size % 1024;
            int y = size / 1024;
            if (x != 0) {
                joyPackCount = y + 1;//用来进度条数来判断显示百分比进度
            } else {
                joyPackCount = y;
            }
        }
        if ((!motorBoradInfo.isBoardAppIsLatestVersion()) && (motorBoradInfo.byteContent != null)) {
            int size = motorBoradInfo.byteContent.length;
            int x = size % 1024;
            int y = size / 1024;
            if (x != 0) {
                this.motorPackCount = y + 1;
            } else {
                this.motorPackCount = y;
            }
        }
        if ((!ahrsBoardInfo.isBoardAppIsLatestVersion()) && (ahrsBoardInfo.byteContent != null)) {
            int size = ahrsBoardInfo.byteContent.length;
            int x = size % 1024;
            int y = size / 1024;
            if (x != 0) {
                ahrsPackCount = y + 1;
            } else {
                ahrsPackCount = y;
            }
        }
    }

    {
        // This instance initializer runs at construction, so the Handler is bound to the Looper of
        // the thread that creates the activity; every message falls to the default case.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    default:
                        break;
                }
            }
        };
    }

    public Handler mHandler;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the retry timer and the YModem helper's timers so none of them fires after the
        // activity is gone.
        stopRequestAgainTimer();
        ymodelTool.releaseAllTimer();
    }

    private void start(View animateView) {
        // The view must be an ImageView whose drawable implements Animatable, or the casts throw
        // ClassCastException; a running animation is stopped first so start begins it again.
        Animatable mAnimatable = (Animatable) ((ImageView) animateView).getDrawable();
        if (mAnimatable.isRunning()) {
            mAnimatable.stop();
        }
        mAnimatable.start();
    }

    @Override
    public void imageback(View view) {
        // The toolbar back button goes through the same exit check as the hardware back key.
        exitInterfaceTips();
    }

    /**
     * 退出界面时的提示
     */
    public void exitInterfaceTips() {
        if (BleManager.getInstance().isConnected(BleManager.getInstance().getCurrentConnetedBleDevice())) {
            // A bar at 100% counts as finished and closes at once; otherwise the dialog text
            // depends on whether versions are still being checked.
            if (progressbarPb != null && progressbarPb.getProgress() == 100) {
                finish();
            } else if (state == UpdateState.UPDATE_STATE_CHECK_APP_VERSION) {
                showDialogs(getString(R.string.is_checking_version_whether_exit));
            } else {
                //升级过程中退出时
                showDialogs(getString(R.string.areyou_sure_to_exit_upgrade));
            }
        } else {
            // With the link down there is nothing to interrupt, so the screen closes without
            // asking.
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exitInterfaceTips();
                // Returning true consumes the back key, so the activity only closes through
                // exitInterfaceTips.
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 从assets获取字节数据
     */
    public byte[] getFromAssets(String fileName) {
        InputStream in = null;
        try {
            in = getAssets().open(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If the asset could not be opened, in is still null when it is handed on below.
        byte[] data = null;
        try {
            data = UtilsWF.getBytes4File(in);
            if(data != null){
                return data;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Any failure to open or read ends in null, which callers treat as a missing image.
        return null;
    }

    /**
     * 根据文件名在下载目录中查找文件
     */
    public File getFiles(String fileName) {
        try {
            // Looks only in the top level of the shared public Downloads directory, without
            // descending into subfolders.
            File parentPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (parentPath.exists()) {
                File[] files = parentPath.listFiles();
                if (null != files && files.length > 0) {
                    for (File f : files) {
                        // The name must match exactly, case included; the first match is returned,
                        // and null is returned when nothing matches or an exception is caught.
                        if (f.getName().equals(fileName)) {
                            return f;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void showDialogs(String message) {
        // Each call builds and shows a new dialog and stores it in dialogEixt, replacing any
        // earlier reference.
        dialogEixt = new NormalAlertDialog.Builder(this)
                .setHeight(0.23f)  //屏幕高度*0.23
                .setWidth(0.65f)  //屏幕宽度*0.65
                .setTitleVisible(true)
                .setTitleText(getString(R.string.exit_upgrade))
                .setTitleTextColor(R.color.black)
                .setContentText(message)
                .setContentTextColor(R.color.black)
                .setLeftButtonText(getString(R.string.cancel))
                .setLeftButtonTextColor(R.color.black)
                .setRightButtonText(getString(R.string.ok))
                .setRightButtonTextColor(R.color.black)
                .setOnclickListener(new DialogOnClickListener() {
                    @Override
                    public void clickLeftButton(View view) {
                        // Cancel only closes the dialog; the update keeps running.
                        dialogEixt.dismiss();
                        dialogEixt = null;
                    }

                    @Override
                    public void clickRightButton(View view) {
                        // OK finishes the activity before the dialog is dismissed, and onDestroy
                        // then stops the timers.
                        finish();
                        dialogEixt.dismiss();
                        dialogEixt = null;
                    }
                }).create();
        dialogEixt.show();
    }
}
