package com.belsavex.weifeng.bluetoothle.msghandler;

import com.belsavex.weifeng.bluetoothle.bean.CamCMD;
import com.belsavex.weifeng.bluetoothle.bean.CmdParseBean;
import com.belsavex.weifeng.bluetoothle.bean.SingleCamMessage;

/**
 * Makes the CameraCmdPack message for a camera-gimbal reply's cmd and fills it from the payload.
 * Replies with no message class here give null.
 */
public class MsgUnpacker implements Unpacker<CmdParseBean> {

    @Override
    public SingleCamMessage unpack(CmdParseBean bean) {
        // Sub-command, for the messages whose fields depend on it.
        byte func = bean.payload != null && bean.payload.length > 0 ? bean.payload[0] : 0;
        SingleCamMessage msg;
        switch (bean.cmd) {
            case CamCMD.CMD_ID.CMD_00_CONNECT:
                msg = new CameraCmdPack.Cmd_00_connect_msg();
                break;
            case CamCMD.CMD_ID.CMD_07_PARAMS:
                msg = new CameraCmdPack.Cmd_07_params_msg(func, SingleCamMessage.TYPE.RECEIVE);
                break;
            case CamCMD.CMD_ID.CMD_0B_IMU_MONITOR:
                msg = new CameraCmdPack.Cmd_0b_imu_monitor_msg();
                break;
            case CamCMD.CMD_ID.CMD_13_TIMELAPSE_PLUS:
                msg = new CameraCmdPack.Cmd_13_timelapse_plus_msg(func, true);
                break;
            default:
                return null;
        }
        msg.unPack(bean);
        return msg;
    }
}
