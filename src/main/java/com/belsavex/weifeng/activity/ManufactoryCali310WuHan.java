package com.belsavex.weifeng.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.clj.fastble.BleManager;
import com.belsavex.weifeng.BaseActivity;
import com.belsavex.weifeng.R;
import com.belsavex.weifeng.bluetoothle.clibrary.single_tlv_frame;
import com.belsavex.weifeng.bluetoothle.clibrary.single_tlv_message;
import com.belsavex.weifeng.bluetoothle.msghandler.MobileCmdPack;

/**
 * Factory calibration of the gimbal's motors: the electrical zero position and the torque
 * direction, one button each. Neither message carries a payload and neither has an ack of its own,
 * so the gimbal's answer is the generic command ack (msgid 0x0B, an empty message): it says the
 * gimbal took the last calibration sent, nothing more.
 */
public class ManufactoryCali310WuHan extends BaseActivity {
    private static final int TLV_CMD_ACK = 0x0B;

    @Bind(R.id.app_toolbar_title_tv)
    TextView appToolbarTitleTv;
    @Bind(R.id.factory_cali_result_tv)
    TextView caliResultTv;

    /** The name of the last calibration sent, which the next ack answers. */
    private String mSentCali;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_manufactory_cali;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appToolbarTitleTv.setText(getString(R.string.factory_calibration));
    }

    @OnClick({R.id.motor_elec_zero_pos_cali_tv, R.id.motor_torque_dir_cali_tv})
    public void onViewClicked(View view) {
        if (!BleManager.getInstance().isConnected(BleManager.getInstance().getCurrentConnetedBleDevice())) {
            showToast(getString(R.string.bluetooth_has_disconnect_please_to_reconnect));
            return;
        }
        single_tlv_frame.Single_Tlv_Message_Typedef.ByReference tlvFrame = new single_tlv_frame.Single_Tlv_Message_Typedef.ByReference();
        byte[] uBytes;
        if (view.getId() == R.id.motor_elec_zero_pos_cali_tv) {
            mSentCali = getString(R.string.motor_elec_zero_pos_calibration);
            uBytes = MobileCmdPack.Tlv_Cal_Motor_Elec_Zero_Pos_Msg_Encode(tlvFrame, new single_tlv_message.tlv_cal_motor_elec_zero_pos_t.ByReference());
        } else {
            mSentCali = getString(R.string.motor_torque_dir_calibration);
            uBytes = MobileCmdPack.Tlv_Cal_Motor_Torque_Dir_Msg_Encode(tlvFrame, new single_tlv_message.tlv_cal_motor_torque_dir_t.ByReference());
        }
        BleManager.getInstance().sendByteData(uBytes);
        caliResultTv.setText(mSentCali + ": " + getString(R.string.calibrationing));
    }

    @Override
    public void onMobileData(single_tlv_frame.Single_Tlv_Message_Typedef.ByReference pTlvFrame) {
        if (pTlvFrame.msgid == TLV_CMD_ACK && mSentCali != null) {
            caliResultTv.setText(mSentCali + ": " + getString(R.string.gimbal_has_acked));
        }
    }
}
