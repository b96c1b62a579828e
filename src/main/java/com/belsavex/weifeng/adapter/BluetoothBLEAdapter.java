/*
 * Backs a ListView of BLE scan results held as fastble BleDevice objects. Callers append devices
 * through either addDevice overload, which refreshes the list, and getView binds each row's name,
 * MAC and RSSI signal bars, using string resources when the name or MAC is null. The adapter
 * creates and owns its list, and getDeviceList hands out that live list. clearDevice empties it
 * without a refresh, so the rows on screen change only at the next notify.
 */
package com.belsavex.weifeng.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.clj.fastble.data.BleDevice;
import com.belsavex.weifeng.R;
import com.belsavex.weifeng.widget.BLESignalStateView;

import java.util.ArrayList;
import java.util.List;

public class BluetoothBLEAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<BleDevice> mList;

    /**
     * Read only when a row is first inflated, so setTextColor must run before the list is drawn.
     * Recycled rows keep the colour they were created with.
     */
    private int textColor = Color.BLACK;

    public BluetoothBLEAdapter(Context mContext) {
        this.mContext = mContext;
        mList = new ArrayList<>();
    }

    public void setTextColor(int color) {
        this.textColor = color;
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
        // The holder is kept in the row's tag, so a recycled convertView reuses its looked-up
        // child views instead of calling findViewById again.
        BluetoothViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new BluetoothViewHolder();
            convertView = View.inflate(mContext, R.layout.bluetooth_list_item, null);
            viewHolder.mDeviceName = convertView.findViewById(R.id.bluetooth_device_name);
            viewHolder.mDeviceAddress = convertView.findViewById(R.id.bluetooth_device_address);
            viewHolder.mBleSignalStateView = convertView.findViewById(R.id.bluetooth_signal_level_Bv);
            viewHolder.mBleSignalValue = convertView.findViewById(R.id.bluetooth_signal_Value_Tx);

            viewHolder.mDeviceName.setTextColor(textColor);
            viewHolder.mDeviceAddress.setTextColor(textColor);
            viewHolder.mBleSignalValue.setTextColor(textColor);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BluetoothViewHolder) convertView.getTag();
        }

        BleDevice bleDevice = mList.get(position);

        // A null name shows the unknown_device string resource instead of an empty row.
        if (bleDevice.getName() == null) {
            viewHolder.mDeviceName.setText(R.string.unknown_device);
        } else {
            viewHolder.mDeviceName.setText("" + bleDevice.getName());
        }
        viewHolder.mDeviceAddress.setText(bleDevice.getMac() == null ? mContext.getString(R.string.unknown_address) : bleDevice.getMac() + "");
        // The raw RSSI value is handed to the signal widget, which turns it into a bar level.
        viewHolder.mBleSignalStateView.setBLERssi(bleDevice.getRssi());

        return convertView;
    }

    public void clearDevice() {
        // There is no notifyDataSetChanged here, so the ListView keeps its old rows until
        // addDevice or an explicit notify.
        mList.clear();
    }

    public void addDevice(BleDevice bleDevice) {
        mList.add(bleDevice);
        notifyDataSetChanged();
    }

    public void addDevice(List<BleDevice> bleDevices) {
        mList.addAll(bleDevices);
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, not a copy. Edits made through it bypass
     * notifyDataSetChanged.
     */
    public List<BleDevice> getDeviceList() {
        return mList;
    }

    private class BluetoothViewHolder {
        TextView mDeviceName;
        TextView mDeviceAddress;
        BLESignalStateView mBleSignalStateView;
        TextView mBleSignalValue;
    }
}
