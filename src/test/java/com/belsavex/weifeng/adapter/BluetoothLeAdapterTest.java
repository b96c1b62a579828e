/*
 * Checks that the device list adapter fills a row with a device's name, address and a signal-level
 * drawable picked from its RSSI. It also checks that a passed-in row is reused and rewritten for
 * another device. The adapter gets two BleDeviceInfo entries: a named FakeGimbal device at −65 and
 * a bare remote device with no name at −90.
 */
package com.belsavex.weifeng.adapter;

import static com.belsavex.weifeng.Texts.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.FrameLayout;

import com.belsavex.weifeng.FakeGimbal;
import com.belsavex.weifeng.R;
import com.belsavex.weifeng.bluetoothle.bean.BleDeviceInfo;
import com.belsavex.weifeng.widget.BLESignalStateView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BluetoothLeAdapterTest {
    @Test
    public void rowShowsNameAddressAndSignalLevelAndUnknownForNameless() {
        Application app = RuntimeEnvironment.getApplication();
        FakeGimbal gimbal = new FakeGimbal("WF-Gimbal", "00:11:22:33:44:55");
        BluetoothDevice nameless = FakeGimbal.adapter().getRemoteDevice("00:11:22:33:44:66");
        BluetoothLeAdapter adapter = new BluetoothLeAdapter(app, Arrays.asList(
                new BleDeviceInfo(gimbal.device, -65), new BleDeviceInfo(nameless, -90)));
        FrameLayout parent = new FrameLayout(app);

        // A null convert view makes the adapter build a new row.
        View row = adapter.getView(0, null, parent);
        // Idling the main looper runs any posted view updates before the row is read.
        ShadowLooper.idleMainLooper();
        assertEquals("WF-Gimbal", text(row, R.id.bluetooth_device_name));
        assertEquals("00:11:22:33:44:55", text(row, R.id.bluetooth_device_address));
        BLESignalStateView level = row.findViewById(R.id.bluetooth_signal_level_Bv);
        // At −65 the level view shows ble_level3, while the −90 device below gets ble_level1, so a
        // weaker signal picks a lower level drawable.
        assertEquals(R.drawable.ble_level3, shadowOf(level.getDrawable()).getCreatedFromResId());

        assertSame(row, adapter.getView(1, row, parent)); // the row is reused and rewritten
        ShadowLooper.idleMainLooper();
        // A device with no name falls back to the unknown_device string rather than showing
        // nothing.
        assertEquals(app.getString(R.string.unknown_device), text(row, R.id.bluetooth_device_name));
        assertEquals("00:11:22:33:44:66", text(row, R.id.bluetooth_device_address));
        assertEquals(R.drawable.ble_level1, shadowOf(level.getDrawable()).getCreatedFromResId());
    }
}
