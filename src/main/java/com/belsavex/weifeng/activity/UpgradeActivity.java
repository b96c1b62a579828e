/*
 * Upgrades the firmware of three gimbal boards over Bluetooth LE: the joystick board (address 1),
 * the motor board (address 2) and the AHRS board (address 4). It loads one firmware image per
 * board from the app assets, asks each board for its version and compares the versions. When the
 * user starts the upgrade, each board that needs it goes through a request, then file info, then
 * 32-byte data chunks, then a finish step. The AHRS board goes first, then motor, then joystick.
 * Incoming replies reach onMobileData and drive the next send. The shared currentUpgradeState
 * records the last step sent, and a 2-second timer reads it to resend that step when the board
 * stops answering.
 */
package com.belsavex.weifeng.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.belsavex.weifeng.BaseActivity;
import com.belsavex.weifeng.Interface.DialogOnClickListener;
import com.belsavex.weifeng.R;
import com.belsavex.weifeng.bluetoothle.clibrary.CLibrary;
import com.belsavex.weifeng.bluetoothle.clibrary.WFBoardInfomation;
import com.belsavex.weifeng.bluetoothle.clibrary.WFUpgradeFileInfo;
import com.belsavex.weifeng.bluetoothle.clibrary.single_tlv_frame;
import com.belsavex.weifeng.bluetoothle.clibrary.single_tlv_message;
import com.belsavex.weifeng.bluetoothle.msghandler.MobileCmdPack;
import com.belsavex.weifeng.bluetoothle.newupgrade.NewProtocol;
import com.belsavex.weifeng.manager.GimbalProductManager;
import com.belsavex.weifeng.utils.LogUtils;
import com.belsavex.weifeng.utils.UtilsWF;
import com.belsavex.weifeng.widget.NormalAlertDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Gets its layout from getLayoutId and receives decoded board frames from BaseActivity through
 * onMobileData; the sending methods below answer those frames.
 */
public class UpgradeActivity extends BaseActivity {

    public static final String TAG = "UpgradeActivity";

    LinearLayout upgradeTipView;
    TextView deviceName;
    ProgressBar progressbarPb;
    TextView progressTv;
    Button startProgramingBt;
    TextView appToolbarTitleTv;


    /**
     * Sum of the last chunk indices of every board pending when startUpgrade ran; it is the
     * divisor for the percentage shown in the data-ack branch.
     */
    public int needUpgradeTotalTimes = 0;
    /**
     * Holds one of the UpgradeStates values and starts at UPGRADE_SEND_CHECK_VERSION_STATE (0).
     * The send methods set it just before writing to BLE, so the resend timer and the start button
     * both act on the last step that was sent.
     */
    public int currentUpgradeState = 0;

    /**
     * When true, each version reply forces needUpgrade on, so the flashing sequence runs even when
     * the versions are equal.
     */
    private boolean isDebug_test = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_upgrade;
    }

    /**
     * Step values for currentUpgradeState. Only the check-version, request, file-info and
     * file-data states trigger resends in requstAgain; onViewClicked gives every state its own
     * button behaviour.
     */
    public interface UpgradeStates {
        int UPGRADE_SEND_CHECK_VERSION_STATE = 0;
        int UPGRADE_CAN_START_UPGRADE_STATE = 1;
        int UPGRADE_SEND_REQ_STATE = 2;
        int UPGRADE_SEND_FILE_INFO_STATE = 3;
        int UPGRADE_SEND_FILE_DATA_STATE = 4;
        int UPGRADE_ONE_BOARD_FINISHED_STATE = 5;
        int UPGRADE_ALL_BOARD_FINISHED_STATE = 6;
        int UPGRADE_HW_NOT_MATCH_ERROR = 7;
    }

    /**
     * Per-board version, match and progress flags, created in initObject. The version-reply branch
     * fills them in and the finish branch updates them.
     */
    WFBoardInfomation joyBoardInfo;
    WFBoardInfomation motorBoardInfo;
    WFBoardInfomation ahrsBoardInfo;

    /**
     * Per-board firmware images and their parsed versions and lengths. needSendIndex on each one
     * is the chunk currently being sent to that board.
     */
    WFUpgradeFileInfo joyFileInfo;
    WFUpgradeFileInfo motorFileInfo;
    WFUpgradeFileInfo ahrsFileInfo;

    TextView joystickVersions;
    TextView joystickVersionsNeedUpgrade;
    TextView motorVersions;
    TextView motorVersionsNeedUpgrade;
    TextView ahrsVersions;
    TextView ahrsVersionsNeedUpgrade;
    TextView upgradeSuccessTv;
    LinearLayout upgradeParent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on so the screen does not sleep during a long multi-board transfer.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        appToolbarTitleTv.setText(R.string.firmware_upgrade);

        // initObject runs on mHandler's looper 20 ms later, after onCreate has returned, so the
        // board and file objects do not exist until then.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initObject();
            }
        }, 20);
    }

    /**
     * Builds the three board and file objects, loads the firmware for the current product style,
     * then queries all three boards. Version replies compare against the file versions, so the
     * files must be loaded before the query goes out.
     */
    private void initObject() {
        joyBoardInfo = new WFBoardInfomation(MobileCmdPack.Board_Add_Enum.JOY_STICK);
        motorBoardInfo = new WFBoardInfomation(MobileCmdPack.Board_Add_Enum.MOTOR_ADDR);
        ahrsBoardInfo = new WFBoardInfomation(MobileCmdPack.Board_Add_Enum.AHRS);

        joyFileInfo = new WFUpgradeFileInfo(MobileCmdPack.Board_Add_Enum.JOY_STICK);
        motorFileInfo = new WFUpgradeFileInfo(MobileCmdPack.Board_Add_Enum.MOTOR_ADDR);
        ahrsFileInfo = new WFUpgradeFileInfo(MobileCmdPack.Board_Add_Enum.AHRS);

        // Product style 3 uses row 0 of upgradeFiles, and styles 1 and 2 both use row 1. Any other
        // style loads no firmware, so the file objects keep whatever content their constructors
        // give them.
        if (GimbalProductManager.currProductStyle == 3) {
            joyFileInfo.setFileByteContent(getFromAssets(GimbalProductManager.upgradeFiles[0][0]));
            motorFileInfo.setFileByteContent(getFromAssets(GimbalProductManager.upgradeFiles[0][1]));
            ahrsFileInfo.setFileByteContent(getFromAssets(GimbalProductManager.upgradeFiles[0][2]));
        } else if (GimbalProductManager.currProductStyle == 1) {
            joyFileInfo.setFileByteContent(getFromAssets(GimbalProductManager.upgradeFiles[1][0]));
            motorFileInfo.setFileByteContent(getFromAssets(GimbalProductManager.upgradeFiles[1][1]));
            ahrsFileInfo.setFileByteContent(getFromAssets(GimbalProductManager.upgradeFiles[1][2]));
        } else if (GimbalProductManager.currProductStyle == 2) {
            joyFileInfo.setFileByteContent(getFromAssets(GimbalProductManager.upgradeFiles[1][0]));
            motorFileInfo.setFileByteContent(getFromAssets(GimbalProductManager.upgradeFiles[1][1]));
            ahrsFileInfo.setFileByteContent(getFromAssets(GimbalProductManager.upgradeFiles[1][2]));
        }

        sendCheckBoardVersions();
    }


    /**
     * Sends one info request to each board address: 1 (joystick), 2 (motor) and 4 (AHRS). Each
     * reply arrives separately as message id 23.
     */
    private void sendCheckBoardVersions() {
        requestBoardInfo((byte) 1);
        requestBoardInfo((byte) 2);
        requestBoardInfo((byte) 4);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Only warns on resume; the flow does not pause or reset when the link is down.
        if (!BleManager.getInstance().isConnected(BleManager.getInstance().getCurrentConnetedBleDevice())) {
            showToast(getString(R.string.bluetooth_has_disconnect_please_to_reconnect), ToastStyle.TOAST_INFO);
        }

    }


    /**
     * 接收到当前测试状态的指令，云台板客户端返回
     *
     * @param message
     */
    @Override
    public void onMobileData(single_tlv_frame.Single_Tlv_Message_Typedef.ByReference message) {

        LogUtils.e(TAG, "====&&&&&&&&&=========" + message.msgid);

        // Message 23 is a board version reply. The negative ids are the upgrade replies: -5
        // acknowledges the request, -4 the file info and -3 a data chunk, and -2 reports that the
        // board has finished.
        switch (message.msgid) {
            // Payload byte 0 is the board address, bytes 1–4 hold the software version and bytes
            // 5–8 the hardware version. For the joystick board, bytes 9–20 also carry its serial
            // number.
            case 23: // 板子版本信息回复
                if (message.payload[0] == 0x01) {
                    // Copies the 12 serial bytes into the board object. Only the first two are
                    // then shown as the device name, decoded with the platform default charset.
                    System.arraycopy(message.payload, 9, joyBoardInfo.board_sn, 0, 12);
                    byte sn[] = new byte[2];
                    System.arraycopy(joyBoardInfo.board_sn, 0, sn, 0, 2);
                    deviceName.setText(new String(sn));

                    // getVersionInt parses the same payload twice here: once for the software
                    // version and once for the hardware version.
                    joyBoardInfo.swVersionInt = getVersionInt(message.payload)[0];
                    joyBoardInfo.hwVersionInt = getVersionInt(message.payload)[1];
                    joyBoardInfo.swVersion = WFUpgradeFileInfo.getFormatVersionStr(joyBoardInfo.swVersionInt);
                    joyBoardInfo.hwVersion = WFUpgradeFileInfo.getFormatVersionStr(joyBoardInfo.hwVersionInt);
                    // A board is flashable only if its hardware version equals the hardware
                    // version recorded in the matching firmware file.
                    if (joyBoardInfo.hwVersionInt == joyFileInfo.fileHWVersionInt) {
                        joyBoardInfo.boardHWversionMatched = true;
                    } else {
                        joyBoardInfo.boardHWversionMatched = false;
                    }
                    // getNeedUpgrade takes the file version first and the board version second,
                    // and is true only when the file is newer.
                    joyBoardInfo.needUpgrade = getNeedUpgrade(joyFileInfo.fileSWVersionInt, joyBoardInfo.swVersionInt);
                    if (isDebug_test) {
                        joyBoardInfo.needUpgrade = true;//仅仅用作模拟测试刷写流程
                    }

                    LogUtils.w(TAG, "joyStick硬件版本int==>" + joyBoardInfo.hwVersionInt + "文件硬件版本int==>" + joyFileInfo.fileHWVersionInt);
                    LogUtils.w(TAG, "joyStick软件版本int==>" + joyBoardInfo.swVersionInt + "文件软件版本int==>" + joyFileInfo.fileSWVersionInt);
                    LogUtils.w(TAG, "joyStick硬件版本String==>" + joyBoardInfo.hwVersion + "文件硬件版本String==>" + joyFileInfo.fileHWVersionStr);
                    LogUtils.w(TAG, "joyStick软件版本String==>" + joyBoardInfo.swVersion + "文件软件版本String==>" + joyFileInfo.fileSWVersionStr);

                    joystickVersions.setText(joyBoardInfo.swVersion);
                    // A hardware mismatch shows "cannot upgrade" even when the software is older.
                    // Otherwise the label says whether an upgrade is needed.
                    joystickVersionsNeedUpgrade.setVisibility(View.VISIBLE);
                    if (joyBoardInfo.boardHWversionMatched) {
                        if (joyBoardInfo.needUpgrade) {
                            joystickVersionsNeedUpgrade.setText(getString(R.string.need_upgrade));
                        } else {
                            joystickVersionsNeedUpgrade.setText(getString(R.string.hardware_is_latest_version));
                        }

                    } else {
                        joystickVersionsNeedUpgrade.setText(getString(R.string.can_not_upgrade));
                    }
                } else if (message.payload[0] == 0x02) {
                    // Same parsing as the joystick branch, without the serial number.
                    motorBoardInfo.swVersionInt = getVersionInt(message.payload)[0];
                    motorBoardInfo.hwVersionInt = getVersionInt(message.payload)[1];
                    motorBoardInfo.swVersion = WFUpgradeFileInfo.getFormatVersionStr(motorBoardInfo.swVersionInt);
                    motorBoardInfo.hwVersion = WFUpgradeFileInfo.getFormatVersionStr(motorBoardInfo.hwVersionInt);
                    if (motorBoardInfo.hwVersionInt == motorFileInfo.fileHWVersionInt) {
                        motorBoardInfo.boardHWversionMatched = true;
                    } else {
                        motorBoardInfo.boardHWversionMatched = false;
                    }
                    motorBoardInfo.needUpgrade = getNeedUpgrade(motorFileInfo.fileSWVersionInt, motorBoardInfo.swVersionInt);
                    if (isDebug_test) {
                        motorBoardInfo.needUpgrade = true;//仅仅用作模拟测试刷写流程
                    }

                    LogUtils.w(TAG, "motor硬件版本int==>" + motorBoardInfo.hwVersionInt + "文件硬件版本int==>" + motorFileInfo.fileHWVersionInt);
                    LogUtils.w(TAG, "motor软件版本int==>" + motorBoardInfo.swVersionInt + "文件软件版本int==>" + motorFileInfo.fileSWVersionInt);
                    LogUtils.w(TAG, "motor硬件版本String==>" + motorBoardInfo.hwVersion + "文件硬件版本String==>" + motorFileInfo.fileHWVersionStr);
                    LogUtils.w(TAG, "motor软件版本String==>" + motorBoardInfo.swVersion + "文件软件版本String==>" + motorFileInfo.fileSWVersionStr);

                    motorVersions.setText(motorBoardInfo.swVersion);
                    motorVersionsNeedUpgrade.setVisibility(View.VISIBLE);
                    if (motorBoardInfo.boardHWversionMatched) {
                        if (motorBoardInfo.needUpgrade) {
                            motorVersionsNeedUpgrade.setText(getString(R.string.need_upgrade));
                        } else {
                            motorVersionsNeedUpgrade.setText(getString(R.string.hardware_is_latest_version));
                        }

                    } else {
                        motorVersionsNeedUpgrade.setText(getString(R.string.can_not_upgrade));
                    }

                } else if (message.payload[0] == 0x04) {
                    // Same parsing as the motor branch, for the AHRS board.
                    ahrsBoardInfo.swVersionInt = getVersionInt(message.payload)[0];
                    ahrsBoardInfo.hwVersionInt = getVersionInt(message.payload)[1];
                    ahrsBoardInfo.swVersion = WFUpgradeFileInfo.getFormatVersionStr(ahrsBoardInfo.swVersionInt);
                    ahrsBoardInfo.hwVersion = WFUpgradeFileInfo.getFormatVersionStr(ahrsBoardInfo.hwVersionInt);
                    if (ahrsBoardInfo.hwVersionInt == ahrsFileInfo.fileHWVersionInt) {
                        ahrsBoardInfo.boardHWversionMatched = true;
                    } else {
                        ahrsBoardInfo.boardHWversionMatched = false;
                    }
                    ahrsBoardInfo.needUpgrade = getNeedUpgrade(ahrsFileInfo.fileSWVersionInt, ahrsBoardInfo.swVersionInt);
                    if (isDebug_test) {
                        ahrsBoardInfo.needUpgrade = true;//仅仅用作模拟测试刷写流程
                    }

                    LogUtils.w(TAG, "ahrs硬件版本int==>" + ahrsBoardInfo.hwVersionInt + "文件硬件版本int==>" + ahrsFileInfo.fileHWVersionInt);
                    LogUtils.w(TAG, "ahrs软件版本int==>" + ahrsBoardInfo.swVersionInt + "文件软件版本int==>" + ahrsFileInfo.fileSWVersionInt);
                    LogUtils.w(TAG, "ahrs硬件版本String==>" + ahrsBoardInfo.hwVersion + "文件硬件版本String==>" + ahrsFileInfo.fileHWVersionStr);
                    LogUtils.w(TAG, "ahrs软件版本String==>" + ahrsBoardInfo.swVersion + "文件软件版本String==>" + ahrsFileInfo.fileSWVersionStr);

                    ahrsVersions.setText(ahrsBoardInfo.swVersion);
                    ahrsVersionsNeedUpgrade.setVisibility(View.VISIBLE);
                    if (ahrsBoardInfo.boardHWversionMatched) {
                        if (ahrsBoardInfo.needUpgrade) {
                            ahrsVersionsNeedUpgrade.setText(getString(R.string.need_upgrade));
                        } else {
                            ahrsVersionsNeedUpgrade.setText(getString(R.string.hardware_is_latest_version));
                        }

                    } else {
                        ahrsVersionsNeedUpgrade.setText(getString(R.string.can_not_upgrade));
                    }

                }

                // Runs after every version reply, whichever board sent it, and re-queries any
                // board whose software version string is still empty.
                sendCheckBoardVersionsAgain();
                // A reply from any one board makes the start button usable; onViewClicked then
                // checks the needUpgrade flags of all three boards.
                currentUpgradeState = UpgradeStates.UPGRADE_CAN_START_UPGRADE_STATE;
                // The button label changes only once all three hardware versions have matched.
                if (joyBoardInfo.boardHWversionMatched && motorBoardInfo.boardHWversionMatched && ahrsBoardInfo.boardHWversionMatched) {
                    startProgramingBt.setText(getString(R.string.start_upgrade));
                }
                break;

            // Request acknowledged. The decoded addr decides which board's file info is sent next,
            // and that send moves the state to UPGRADE_SEND_FILE_INFO_STATE.
            case -5:
                //收到云台的req_Ack

                LogUtils.e(TAG, "收到req的数据内容===>" + UtilsWF.bytesToHexString(message.payload));
                single_tlv_message.tlv_upgrade_req_ack_t.ByReference reqAckCmdMsg = new single_tlv_message.tlv_upgrade_req_ack_t.ByReference();
                CLibrary.INSTANCE.Tlv_Upgrade_Req_Ack_Msg_Decode(message, reqAckCmdMsg);
                LogUtils.e(TAG, "======cmdMsg.sw_ver====" + reqAckCmdMsg.sw_ver + "=======cmdMsg.hw_ver========" + reqAckCmdMsg.hw_ver);
                if (reqAckCmdMsg.addr == 1) {//发送joyStick升级包数据

                    // Records that this board is now in bootloader mode; no other code in this
                    // class reads the flag.
                    joyBoardInfo.isInBootLoaderMode = true;
                    sendPackInfo(1);

                } else if (reqAckCmdMsg.addr == 2) {//发送motor升级包数据
                    motorBoardInfo.isInBootLoaderMode = true;
                    sendPackInfo(2);

                } else if (reqAckCmdMsg.addr == 4) {//发送ahrs升级包数据
                    ahrsBoardInfo.isInBootLoaderMode = true;
                    sendPackInfo(4);
                }
                break;

            // File info acknowledged. An ack of 1 starts the data at chunk 0; an ack of 0 stops
            // the flow in the hardware-mismatch state, and the timer never resends from that
            // state.
            case -4:
                // Every info, data or finish reply resets the counter, so resends happen only
                // after more than five quiet timer ticks.
                retryCount = 0;//准备接收数据
                LogUtils.e(TAG, "收到info的数据内容===>" + UtilsWF.bytesToHexString(message.payload));
                single_tlv_message.tlv_upgrade_info_ack_t.ByReference infoAckCmdMsg = new single_tlv_message.tlv_upgrade_info_ack_t.ByReference();
                CLibrary.INSTANCE.Tlv_Upgrade_Info_Ack_Msg_Decode(message, infoAckCmdMsg);
                if (infoAckCmdMsg.addr == 1) {
                    if (infoAckCmdMsg.ack == 1) {
                        LogUtils.e(TAG, "=======固件版本匹配，可升级joystick板");
                        // Resets the board's chunk cursor so getByte32 slices from offset 0 of the
                        // image.
                        joyFileInfo.needSendIndex = 0;
                        sendUpgradeData((byte) 1, joyFileInfo.needSendIndex, getByte32(joyFileInfo));
                    } else if (infoAckCmdMsg.ack == 0) {
                        LogUtils.e(TAG, "=======无需升级joystick板,固件版本不匹配");
                        showToast(getString(R.string.hardware_is_not_matched), ToastStyle.TOAST_INFO);
                        // No send follows and requstAgain ignores this state, so the upgrade stays
                        // stopped here until the screen is left.
                        currentUpgradeState = UpgradeStates.UPGRADE_HW_NOT_MATCH_ERROR;//此时是无法升级的

                    }
                } else if (infoAckCmdMsg.addr == 2) {
                    if (infoAckCmdMsg.ack == 1) {
                        LogUtils.e(TAG, "=======固件版本匹配，可升级Motor板");
                        motorFileInfo.needSendIndex = 0;
                        sendUpgradeData((byte) 2, motorFileInfo.needSendIndex, getByte32(motorFileInfo));
                    } else if (infoAckCmdMsg.ack == 0) {
                        LogUtils.e(TAG, "=======无需升级Motor板,固件版本不匹配");
                        showToast(getString(R.string.hardware_is_not_matched), ToastStyle.TOAST_INFO);
                        currentUpgradeState = UpgradeStates.UPGRADE_HW_NOT_MATCH_ERROR;//此时是无法升级的

                    }
                } else if (infoAckCmdMsg.addr == 4) {
                    if (infoAckCmdMsg.ack == 1) {
                        LogUtils.e(TAG, "=======固件版本匹配，可升级AHRS板");
                        ahrsFileInfo.needSendIndex = 0;
                        sendUpgradeData((byte) 4, ahrsFileInfo.needSendIndex, getByte32(ahrsFileInfo));
                    } else if (infoAckCmdMsg.ack == 0) {
                        LogUtils.e(TAG, "=======无需升级AHRS板,固件版本不匹配");
                        showToast(getString(R.string.hardware_is_not_matched), ToastStyle.TOAST_INFO);
                        currentUpgradeState = UpgradeStates.UPGRADE_HW_NOT_MATCH_ERROR;//此时是无法升级的
                    }
                }

                break;
            // Chunk acknowledged. The reply carries the index of the next chunk to send, which
            // becomes the board's cursor before that chunk goes out.
            case -3:
                retryCount = 0;//准备接收数据
                LogUtils.e(TAG, "收到data的数据内容===>" + UtilsWF.bytesToHexString(message.payload));
                single_tlv_message.tlv_upgrade_data_pack_ack_t.ByReference dataAckMsg = new single_tlv_message.tlv_upgrade_data_pack_ack_t.ByReference();
                CLibrary.INSTANCE.Tlv_Upgrade_Data_Pack_Ack_Msg_Decode(message, dataAckMsg);

                if (dataAckMsg.addr == 1) {
                    // Returns -1 when the reply is short or the index falls outside the image.
                    int joyIndex = readSendIndex(message.payload, joyFileInfo);
                    // Breaking here sends nothing and leaves progress unchanged. The timer then
                    // resends the current cursor once more than five ticks pass without a reply.
                    if (joyIndex < 0) {
                        break;
                    }
                    joyFileInfo.needSendIndex = joyIndex;
                    LogUtils.w(TAG, "发送到的序号为===>" + joyFileInfo.needSendIndex);
                    sendUpgradeData((byte) 1, joyFileInfo.needSendIndex, getByte32(joyFileInfo));
                } else if (dataAckMsg.addr == 2) {
                    int motorIndex = readSendIndex(message.payload, motorFileInfo);
                    if (motorIndex < 0) {
                        break;
                    }
                    motorFileInfo.needSendIndex = motorIndex;
                    LogUtils.w(TAG, "发送到的序号为===>" + motorFileInfo.needSendIndex);
                    sendUpgradeData((byte) 2, motorFileInfo.needSendIndex, getByte32(motorFileInfo));
                } else if (dataAckMsg.addr == 4) {
                    int ahrsIndex = readSendIndex(message.payload, ahrsFileInfo);
                    if (ahrsIndex < 0) {
                        break;
                    }
                    ahrsFileInfo.needSendIndex = ahrsIndex;
                    LogUtils.w(TAG, "发送到的序号为===>" + ahrsFileInfo.needSendIndex);
                    sendUpgradeData((byte) 4, ahrsFileInfo.needSendIndex, getByte32(ahrsFileInfo));
                }

                // Adds up the cursors of all three boards, so a finished board keeps counting
                // toward the total. Example: with needUpgradeTotalTimes 200 and cursors 50, 0 and
                // 0, this gives 50*100/200 = 25%.
                int progress = (joyFileInfo.needSendIndex + motorFileInfo.needSendIndex + ahrsFileInfo.needSendIndex) * 100 / needUpgradeTotalTimes;
                LogUtils.e(TAG, "");
                progressbarPb.setProgress(progress);
                progressTv.setText(progress + "%");
                break;

            // Board reports the end of its upgrade. The state becomes ONE_BOARD_FINISHED first,
            // and checkAndStartUpgrade then moves it on if any board is still pending.
            case -2:
                retryCount = 0;//准备接收数据
                currentUpgradeState = UpgradeStates.UPGRADE_ONE_BOARD_FINISHED_STATE;
                LogUtils.e(TAG, "收到finish的数据内容===>" + UtilsWF.bytesToHexString(message.payload));
                single_tlv_message.tlv_upgrade_finish_t.ByReference finishCmdMsg = new single_tlv_message.tlv_upgrade_finish_t.ByReference();
                CLibrary.INSTANCE.Tlv_Upgrade_Finish_Msg_Decode(message, finishCmdMsg);
                LogUtils.w(TAG, "==addr==>" + finishCmdMsg.addr + "==result==>");
                if (finishCmdMsg.addr == 1) {
                    // For the joystick and motor boards, 1 means success and 0 means failure. Any
                    // other result leaves the flags unchanged, and the board is chosen again only
                    // if needUpgrade is still true.
                    if (finishCmdMsg.result == 1) {
                        LogUtils.e(TAG, "joyStick板升级完成");
                        joyBoardInfo.needUpgrade = false;
                        joyBoardInfo.boardSWUpgradeFinished = true;
                        joystickVersionsNeedUpgrade.setText(getString(R.string.hardware_is_latest_version));
                    } else if (finishCmdMsg.result == 0) {
                        LogUtils.e(TAG, "joyStick板升级失败");
                        joyBoardInfo.needUpgrade = true;
                        joyBoardInfo.boardSWUpgradeFinished = false;
                        joystickVersionsNeedUpgrade.setText(getString(R.string.upgrade_fail_need_upgrade_again));
                    }
                    // A failed board keeps needUpgrade true, so this call sends a new request to
                    // that same board before moving on to any other.
                    checkAndStartUpgrade();
                } else if (finishCmdMsg.addr == 2) {
                    if (finishCmdMsg.result == 1) {
                        LogUtils.e(TAG, "motor板升级完成");
                        motorBoardInfo.needUpgrade = false;
                        motorBoardInfo.boardSWUpgradeFinished = true;
                        motorVersionsNeedUpgrade.setText(getString(R.string.hardware_is_latest_version));
                    } else if (finishCmdMsg.result == 0) {
                        LogUtils.e(TAG, "motor板升级失败");
                        motorBoardInfo.needUpgrade = true;
                        motorBoardInfo.boardSWUpgradeFinished = false;
                        motorVersionsNeedUpgrade.setText(getString(R.string.upgrade_fail_need_upgrade_again));
                    }
                    checkAndStartUpgrade();
                } else if (finishCmdMsg.addr == 4) {
                    if (finishCmdMsg.result == 1) {
                        LogUtils.e(TAG, "ahrs板升级成功");
                        ahrsBoardInfo.needUpgrade = false;
                        ahrsBoardInfo.boardSWUpgradeFinished = true;
                        ahrsVersionsNeedUpgrade.setText(getString(R.string.hardware_is_latest_version));
                    } else {
                        LogUtils.e(TAG, "ahrs板升级失败");
                        ahrsBoardInfo.needUpgrade = true;
                        ahrsBoardInfo.boardSWUpgradeFinished = false;
                        ahrsVersionsNeedUpgrade.setText(getString(R.string.upgrade_fail_need_upgrade_again));
                    }

                    checkAndStartUpgrade();

                }
                break;
        }

    }


    /**
     * 检查并开始进行升级
     */
    private void checkAndStartUpgrade() {
        // Picks one board at a time in the fixed order AHRS, motor, joystick, and sends it a start
        // request, which sets UPGRADE_SEND_REQ_STATE.
        if (ahrsBoardInfo.needUpgrade) {
            sendStartCmdMessage((byte) 4);
        } else if (motorBoardInfo.needUpgrade) {
            sendStartCmdMessage((byte) 2);
        } else if (joyBoardInfo.needUpgrade) {
            sendStartCmdMessage((byte) 1);
        }

        // Once no board needs an upgrade, the state becomes ALL_BOARD_FINISHED. The exit path then
        // closes without confirmation and the timer stops resending.
        if (joyBoardInfo.needUpgrade == false && motorBoardInfo.needUpgrade == false && ahrsBoardInfo.needUpgrade == false) {
            currentUpgradeState = UpgradeStates.UPGRADE_ALL_BOARD_FINISHED_STATE;
            upgradeSuccessTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Recomputes the progress total from the boards still pending, starts the resend timer, then
     * starts the first of them.
     */
    public void startUpgrade() {
        showToast(getString(R.string.start_upgrade), ToastStyle.TOAST_INFO);
        // Reset before summing, so calling this again (as the request state's button does)
        // recounts rather than adds to the old total.
        needUpgradeTotalTimes = 0;
        // startTimer cancels any earlier timer first, so repeated starts never leave two resend
        // timers running.
        startTimer();
        if (joyBoardInfo.needUpgrade) {
            // Adds the index of the board's last chunk. Example: a 100-byte image gives 100/32 = 3
            // (chunks 0–3, the last one 4 bytes), and a 96-byte image gives 96/32-1 = 2.
            needUpgradeTotalTimes += joyFileInfo.fileFWLength % 32 == 0 ? joyFileInfo.fileFWLength / 32 - 1 : joyFileInfo.fileFWLength / 32;
        }
        if (motorBoardInfo.needUpgrade) {
            needUpgradeTotalTimes += motorFileInfo.fileFWLength % 32 == 0 ? motorFileInfo.fileFWLength / 32 - 1 : motorFileInfo.fileFWLength / 32;
        }
        if (ahrsBoardInfo.needUpgrade) {
            needUpgradeTotalTimes += ahrsFileInfo.fileFWLength % 32 == 0 ? ahrsFileInfo.fileFWLength / 32 - 1 : ahrsFileInfo.fileFWLength / 32;
        }

        checkAndStartUpgrade();

    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.start_programing_bt:
                if (BleManager.getInstance().isConnected(BleManager.getInstance().getCurrentConnetedBleDevice())) {
                    // The button's action depends on the last step that was sent. Every action
                    // first requires a live BLE link.
                    switch (currentUpgradeState) {
                        case UpgradeStates.UPGRADE_SEND_CHECK_VERSION_STATE:
                            // Re-queries only the boards whose hardware has not matched yet,
                            // sending each request twice in a row.
                            if (!joyBoardInfo.boardHWversionMatched) {
                                requestBoardInfo((byte) 1);
                                requestBoardInfo((byte) 1);
                            }

                            if (!motorBoardInfo.boardHWversionMatched) {
                                requestBoardInfo((byte) 2);
                                requestBoardInfo((byte) 2);
                            }

                            if (!ahrsBoardInfo.boardHWversionMatched) {
                                requestBoardInfo((byte) 4);
                                requestBoardInfo((byte) 4);
                            }

                            showToast(getString(R.string.check_board_version), ToastStyle.TOAST_INFO);
                            break;
                        // Starts only when at least one board needs new software. Otherwise the
                        // dialog's OK button closes the screen through showDialogs.
                        case UpgradeStates.UPGRADE_CAN_START_UPGRADE_STATE:
                            if (joyBoardInfo.needUpgrade || motorBoardInfo.needUpgrade || ahrsBoardInfo.needUpgrade) {
                                startUpgrade();
                            } else {
                                showDialogs(getString(R.string.device_is_latest_version_you_need_not_upgrade), getString(R.string.device_in_latest_version));//云台已经是最新固件版本，不需要升级
                            }
                            break;
                        // Starting again recomputes the progress total, restarts the timer and
                        // resends the request for the first pending board.
                        case UpgradeStates.UPGRADE_SEND_REQ_STATE:
                            startUpgrade();
                            break;
                        // Resends the file info for the first pending board, in the same AHRS,
                        // motor, joystick order.
                        case UpgradeStates.UPGRADE_SEND_FILE_INFO_STATE:
                            if (ahrsBoardInfo.needUpgrade) {//发送ahrs升级包数据
                                sendPackInfo(4);
                            } else if (motorBoardInfo.needUpgrade) {//发送motor升级包数据
                                sendPackInfo(2);
                            } else if (joyBoardInfo.needUpgrade) {//发送joyStick升级包数据
                                sendPackInfo(1);
                            }
                            break;
                        case UpgradeStates.UPGRADE_SEND_FILE_DATA_STATE:
                            showToast(getString(R.string.is_in_upgrading), ToastStyle.TOAST_INFO);
                            break;
                        // Continues with the next pending board, or marks everything finished.
                        case UpgradeStates.UPGRADE_ONE_BOARD_FINISHED_STATE:
                            checkAndStartUpgrade();
                            break;
                        case UpgradeStates.UPGRADE_ALL_BOARD_FINISHED_STATE:
                            showToast(getString(R.string.all_board_upgrade_finished), ToastStyle.TOAST_INFO);
                            break;
                        // The button cannot leave this state; it only repeats the mismatch notice.
                        case UpgradeStates.UPGRADE_HW_NOT_MATCH_ERROR:
                            showToast(getString(R.string.hardware_is_not_matched), ToastStyle.TOAST_ERROR);
                            break;

                    }
                } else {
                    showToast(getString(R.string.bluetooth_has_disconnect_please_to_reconnect), ToastStyle.TOAST_ERROR);
                }
                break;

        }

    }

    /**
     * Reads the next chunk index from payload bytes 1 (low) and 2 (high). It accepts the index
     * only if that chunk starts inside the firmware length and fits within the loaded content;
     * otherwise it returns -1.
     */
    private int readSendIndex(byte[] payload, WFUpgradeFileInfo fileInfo) {
        if (payload == null || payload.length < 3) {
            return -1;
        }
        // Byte 2 is not masked, so a high byte of 0x80 or above makes the index negative and it is
        // rejected below. Example: bytes 0x05 and 0x01 give 5 + 256 = 261.
        int index = (payload[1] & 0xff) + payload[2] * 256;
        byte[] content = fileInfo.getFileByteContent();
        if (index < 0 || content == null) {
            return -1;
        }
        // The long type keeps index*32 from overflowing. Example: index 261 gives offset 8352,
        // which must be less than fileFWLength.
        long offset = (long) index * 32;
        if (offset >= fileInfo.fileFWLength || Math.min(offset + 32, fileInfo.fileFWLength) > content.length) {
            return -1;
        }
        return index;
    }

    /**
     * Needs at least 9 payload bytes. Returns {software, hardware}, decoded from bytes 1–4 and 5–8
     * by WFUpgradeFileInfo.byteArrayToInt.
     */
    private int[] getVersionInt(byte[] in) {
        int[] versions = new int[2];
        byte[] swBytes = new byte[4];
        byte[] hwBytes = new byte[4];
        System.arraycopy(in, 1, swBytes, 0, 4);
        System.arraycopy(in, 5, hwBytes, 0, 4);
        versions[0] = WFUpgradeFileInfo.byteArrayToInt(swBytes);
        versions[1] = WFUpgradeFileInfo.byteArrayToInt(hwBytes);
        return versions;
    }

    /**
     * Encodes an obtain-info frame for one board address and writes it over BLE; the answer comes
     * back as message 23.
     */
    private void requestBoardInfo(byte addr) {
        single_tlv_frame.Single_Tlv_Message_Typedef.ByReference frame = new single_tlv_frame.Single_Tlv_Message_Typedef.ByReference();
        single_tlv_message.tlv_obtain_info_t.ByReference obtainInfo = new single_tlv_message.tlv_obtain_info_t.ByReference();
        obtainInfo.addr = addr;// 01:摇杆板 02:执行板 04:陀螺仪板
        byte[] origin = MobileCmdPack.Tlv_Obtain_Info_Msg_Encode(frame, obtainInfo);
        BleManager.getInstance().sendByteData(origin);
    }

    /**
     * Sets the data state before writing, so a silent board gets the same chunk resent by the
     * timer. The chunk index is packed as a short.
     */
    private void sendUpgradeData(byte boardAdd, int sendIndex, byte[] byte32) {
        currentUpgradeState = UpgradeStates.UPGRADE_SEND_FILE_DATA_STATE;
        byte[] data = NewProtocol.pack_upgrade_data(boardAdd, (short) sendIndex, byte32);
        BleManager.getInstance().sendByteData(data);
    }

    /**
     * 发送开始升级指令
     */
    public void sendStartCmdMessage(byte addr) {
        // Setting the request state here lets requstAgain resend this same start request when no
        // acknowledgement arrives.
        currentUpgradeState = UpgradeStates.UPGRADE_SEND_REQ_STATE;
        //  发送开始升级指定文件信息的
        byte[] data = NewProtocol.pack_upgrade_request(addr);
        BleManager.getInstance().sendByteData(data);

    }

    /**
     * Sends the file's software version, hardware version and length to the board, and sets the
     * file-info state for resends.
     */
    private void sendUpgradePackInfo(byte addr, int swVersionInt, int hwVersionInt, int fileFWLength) {
        currentUpgradeState = UpgradeStates.UPGRADE_SEND_FILE_INFO_STATE;
        byte[] data = NewProtocol.pack_upgrade_info(addr, swVersionInt, hwVersionInt, fileFWLength);
        BleManager.getInstance().sendByteData(data);
    }


    /**
     * Returns true, and shows the success text, only when all three boards have finished; in that
     * case nothing is sent. Otherwise it sends the info for the given address and returns false.
     */
    public boolean sendPackInfo(int addr) {
        if (joyBoardInfo.boardSWUpgradeFinished && motorBoardInfo.boardSWUpgradeFinished && ahrsBoardInfo.boardSWUpgradeFinished) {
            upgradeSuccessTv.setVisibility(View.VISIBLE);
            return true;
        }
        if (addr == 1) {//发送joyStick升级包数据
            //先发送info升级包信息
            sendUpgradePackInfo((byte) 1, joyFileInfo.fileSWVersionInt, joyFileInfo.fileHWVersionInt, joyFileInfo.fileFWLength);
        } else if (addr == 2) {//发送motor升级包数据
            sendUpgradePackInfo((byte) 2, motorFileInfo.fileSWVersionInt, motorFileInfo.fileHWVersionInt, motorFileInfo.fileFWLength);
        } else if (addr == 4) {//发送ahrs升级包数据
            sendUpgradePackInfo((byte) 4, ahrsFileInfo.fileSWVersionInt, ahrsFileInfo.fileHWVersionInt, ahrsFileInfo.fileFWLength);
        }
        return false;
    }

    /**
     * Re-requests version info only from boards whose software version string is still empty, that
     * is, boards that have not yet replied.
     */
    public void sendCheckBoardVersionsAgain() {
        if (joyBoardInfo.swVersion.equals("")) {
            requestBoardInfo((byte) 1);
        }
        if (motorBoardInfo.swVersion.equals("")) {
            requestBoardInfo((byte) 2);
        }
        if (ahrsBoardInfo.swVersion.equals("")) {
            requestBoardInfo((byte) 4);
        }
    }


    /**
     * Returns the chunk at needSendIndex: 32 bytes, except the last chunk of an image whose length
     * is not a multiple of 32. It is synchronized because both the timer thread and the reply path
     * call it.
     */
    public synchronized byte[] getByte32(WFUpgradeFileInfo fileInfo) {
        //32字节传输
        byte[] byte32 = null;
        // When the length is a multiple of 32, every chunk is a full 32 bytes, up to index
        // length/32-1.
        if (fileInfo.fileFWLength % 32 == 0) {
            byte32 = new byte[32];
            System.arraycopy(fileInfo.getFileByteContent(), fileInfo.needSendIndex * 32, byte32, 0, byte32.length);
        } else {
            // Example: with a 100-byte image, index 2 ends at 96, which is below 100, so it is a
            // full chunk. Index 3 gives 128, which is not below 100, so it copies 100%32 = 4 bytes
            // from offset 96.
            if ((fileInfo.needSendIndex + 1) * 32 < fileInfo.fileFWLength) {
                byte32 = new byte[32];
                System.arraycopy(fileInfo.getFileByteContent(), fileInfo.needSendIndex * 32, byte32, 0, byte32.length);
            } else {
                byte32 = new byte[fileInfo.fileFWLength % 32];
                System.arraycopy(fileInfo.getFileByteContent(), fileInfo.needSendIndex * 32, byte32, 0, fileInfo.fileFWLength % 32);
            }
        }
        return byte32;
    }

    @Override
    public void imageback(View view) {
        exitInterfaceTips();
    }

    /**
     * Closes at once when disconnected or when no transfer is under way (checking versions, ready
     * to start, or all finished). In any other state it asks for confirmation first.
     */
    public void exitInterfaceTips() {
        if (!BleManager.getInstance().isConnected(BleManager.getInstance().getCurrentConnetedBleDevice())) {
            finish();
        } else {
            if (currentUpgradeState == UpgradeStates.UPGRADE_SEND_CHECK_VERSION_STATE || currentUpgradeState == UpgradeStates.UPGRADE_CAN_START_UPGRADE_STATE || currentUpgradeState == UpgradeStates.UPGRADE_ALL_BOARD_FINISHED_STATE) {
                finish();
            } else {
                showDialogs(getString(R.string.areyou_sure_to_exit_upgrade), getString(R.string.exit_upgrade));
            }

        }


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so a transfer in progress is never left without the confirmation
        // dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitInterfaceTips();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * 获得bin文件的字节内容
     */
    public byte[] getFromAssets(String Name){
        // Reads a named asset fully into memory and returns null if reading fails. A failed open
        // leaves the stream null before it is handed to getBytes4File.
        InputStream file = null;
        try {
            file = getAssets().open(Name);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            byte[]b = UtilsWF.getBytes4File(file);
            if (b != null) return b;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    NormalAlertDialog dialogEixt;
    /**
     * Shared confirmation dialog: Cancel only dismisses it, while OK finishes the activity. It is
     * used both for the exit prompt and for the "already latest" notice.
     */
    public void showDialogs(String content, String title) {

        dialogEixt = new NormalAlertDialog.Builder(this)
                .setHeight(0.23f)  //屏幕高度*0.23
                .setWidth(0.65f)  //屏幕宽度*0.65
                .setTitleVisible(true)
                .setTitleText(title)
                .setTitleTextColor(R.color.black)
                .setContentText(content)
                .setContentTextColor(R.color.black)
                .setLeftButtonText(getString(R.string.cancel))
                .setLeftButtonTextColor(R.color.black)
                .setRightButtonText(getString(R.string.ok))
                .setRightButtonTextColor(R.color.black)
                .setOnclickListener(new DialogOnClickListener() {
                    @Override
                    public void clickLeftButton(View view) {
                        dialogEixt.dismiss();
                        dialogEixt = null;
                    }

                    @Override
                    public void clickRightButton(View view) {
                        // The activity is finished before the dialog is dismissed and the field is
                        // cleared.
                        finish();
                        dialogEixt.dismiss();
                        dialogEixt = null;
                    }
                })
                .create();
        dialogEixt.show();


    }


    /**
     * Resend timer; it runs requstAgain on its own background thread, not on the main thread.
     */
    private Timer requestAgaintimer;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the timer so resends stop once the screen is gone.
        stopTimer();
    }

    public void startTimer() {
        stopTimer();
        // Replaces any earlier timer. Its first tick comes 2 s after start, then one every 2 s,
        // and each tick passes the state as it is at that moment.
        requestAgaintimer = new Timer("request_again_timer");
        requestAgaintimer.schedule(new TimerTask() {
            @Override
            public void run() {
                requstAgain(currentUpgradeState);
            }
        }, 2000, 2000);//每隔2s重新发送
    }

    public void stopTimer() {
        if (requestAgaintimer != null) {
            requestAgaintimer.cancel();
            requestAgaintimer = null;
        }
    }

    int retryCount;//重试的次数，大于5次才重新发送

    /**
     * 按当前升级状态重新发送上一条指令
     */
    private synchronized void requstAgain(int currentState) {
        LogUtils.e(TAG, "升级重发一次////////////////////currentUpgradeState====" + currentState);

        // Counts ticks since the last info, data or finish reply. The first resend happens on the
        // sixth quiet tick, about 12 s after start or after the last reply. It then repeats every
        // 2 s until a reply resets the counter.
        retryCount++;
        boolean isRetry = retryCount > 5;
        // Only the check-version, request, file-info and file-data states resend. Ready, finished
        // and mismatch states do nothing here.
        switch (currentState) {
            case UpgradeStates.UPGRADE_SEND_CHECK_VERSION_STATE:
                if (!isRetry) return;
                // Asks again only the boards that have not answered, in the order AHRS, motor,
                // joystick.
                if ("".equals(ahrsBoardInfo.swVersion)) {
                    requestBoardInfo((byte) 4);
                }

                if ("".equals(motorBoardInfo.swVersion)) {
                    requestBoardInfo((byte) 2);
                }

                if ("".equals(joyBoardInfo.swVersion)) {
                    requestBoardInfo((byte) 1);
                }
                break;
            case UpgradeStates.UPGRADE_SEND_REQ_STATE:
                if (!isRetry) return;
                // Resends to the same first pending board that checkAndStartUpgrade would choose.
                if (ahrsBoardInfo.needUpgrade) {
                    sendStartCmdMessage((byte) 4);
                } else if (motorBoardInfo.needUpgrade) {
                    sendStartCmdMessage((byte) 2);
                } else if (joyBoardInfo.needUpgrade) {
                    sendStartCmdMessage((byte) 1);
                }
                break;
            case UpgradeStates.UPGRADE_SEND_FILE_INFO_STATE:
                if (!isRetry) return;
                if (ahrsBoardInfo.needUpgrade) {
                    sendUpgradePackInfo((byte) 4, ahrsFileInfo.fileSWVersionInt, ahrsFileInfo.fileHWVersionInt, ahrsFileInfo.fileFWLength);
                } else if (motorBoardInfo.needUpgrade) {
                    sendUpgradePackInfo((byte) 2, motorFileInfo.fileSWVersionInt, motorFileInfo.fileHWVersionInt, motorFileInfo.fileFWLength);
                } else if (joyBoardInfo.needUpgrade) {
                    sendUpgradePackInfo((byte) 1, joyFileInfo.fileSWVersionInt, joyFileInfo.fileHWVersionInt, joyFileInfo.fileFWLength);
                }
                break;
            case UpgradeStates.UPGRADE_SEND_FILE_DATA_STATE:
                if (!isRetry) return;
                // Resends the board's current chunk without moving needSendIndex forward.
                if (ahrsBoardInfo.needUpgrade) {
                    sendUpgradeData((byte) 4, ahrsFileInfo.needSendIndex, getByte32(ahrsFileInfo));
                } else if (motorBoardInfo.needUpgrade) {
                    sendUpgradeData((byte) 2, motorFileInfo.needSendIndex, getByte32(motorFileInfo));
                } else if (joyBoardInfo.needUpgrade) {
                    sendUpgradeData((byte) 1, joyFileInfo.needSendIndex, getByte32(joyFileInfo));
                }
                break;
        }

    }

    /**
     * Compares bytes 3, 2 and 0 of the two versions in that order (major, minor, patch); bits 8 to
     * 15 are never compared. For example, file 0x01020003 against board 0x01010005 gives true
     * because 2 > 1, and file 0x01000009 against board 0x01010000 gives false.
     */
    private boolean getNeedUpgrade(int fileVersion, int boardVersion) {
        return (((fileVersion >>> 8) & 0xFFFF00) | (fileVersion & 0xFF)) > (((boardVersion >>> 8) & 0xFFFF00) | (boardVersion & 0xFF));
    }

    /**
     * Main-looper handler used for the delayed initObject post. Its message switch does nothing
     * for any message.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:

                    break;
                default:
                    break;
            }

        }
    };
}
