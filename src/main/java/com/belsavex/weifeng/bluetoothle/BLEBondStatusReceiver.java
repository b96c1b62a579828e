/*
 * Watches system Bluetooth broadcasts and, on a pairing request, logs it and reads the device from
 * the intent; every other action is ignored.
 */
package com.belsavex.weifeng.bluetoothle;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belsavex.weifeng.utils.LogUtils;

public class BLEBondStatusReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Calling equals on the constant avoids an exception when the intent has no action.
        if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
            LogUtils.e("BLEBondStatusReceiver", "((((((((((((((((($$$$$$$$$$$$$$$$$收到需要配对的广播======！！！！");
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        }
    }
}
