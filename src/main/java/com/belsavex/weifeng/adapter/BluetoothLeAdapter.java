/*
 * Shows a caller-supplied list of BleDeviceInfo wrappers in a ListView, one row per device with
 * its name, address and signal bars. The list is kept by reference, so the caller edits it and
 * then calls notifyDataSetChanged on this adapter to redraw. Rows are recycled through a view
 * holder stored in each row's tag. A null list yields zero rows.
 */
package com.belsavex.weifeng.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belsavex.weifeng.R;
import com.belsavex.weifeng.bluetoothle.bean.BleDeviceInfo;
import com.belsavex.weifeng.widget.BLESignalStateView;

import java.util.List;

public class BluetoothLeAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<BleDeviceInfo> mList;

    public BluetoothLeAdapter(Context context, List<BleDeviceInfo> list) {
        this.mContext = context;
        // The caller's list is shared, not copied. getCount reads its size on every call, so a
        // later notify picks up the caller's edits.
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        BluetoothViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new BluetoothViewHolder();
            convertView = View.inflate(mContext, R.layout.ble_item_list, null);
            viewHolder.mDeviceName = convertView.findViewById(R.id.bluetooth_device_name);
            viewHolder.mDeviceAddress = convertView.findViewById(R.id.bluetooth_device_address);
            viewHolder.mBleSignalStateView = convertView.findViewById(R.id.bluetooth_signal_level_Bv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BluetoothViewHolder) convertView.getTag();
        }

        BleDeviceInfo bluetoothDeviceInfo = mList.get(position);

        // Every entry must return a non-null BluetoothDevice, because it is dereferenced here
        // without a check. A null device name falls back to the unknown_device string.
        if (bluetoothDeviceInfo.getBluetoothDevice().getName() == null) {
            viewHolder.mDeviceName.setText(R.string.unknown_device);
        } else {
            viewHolder.mDeviceName.setText("" + bluetoothDeviceInfo.getBluetoothDevice().getName());
        }
        // A null address falls back to the unknown_address string.
        viewHolder.mDeviceAddress.setText(bluetoothDeviceInfo.getBluetoothDevice().getAddress() == null ? mContext.getString(R.string.unknown_address) : bluetoothDeviceInfo.getBluetoothDevice().getAddress() + "");
        // RSSI is read from the wrapper rather than from the platform BluetoothDevice.
        viewHolder.mBleSignalStateView.setBLERssi(bluetoothDeviceInfo.getRssi());
        return convertView;
    }

    private class BluetoothViewHolder {
        TextView mDeviceName;
        TextView mDeviceAddress;
        BLESignalStateView mBleSignalStateView;
    }
}
