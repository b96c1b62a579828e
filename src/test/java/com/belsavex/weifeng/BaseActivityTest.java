/*
 * Robolectric tests that drive UserProtocolAndPolicyActivity against a FakeGimbal. They cover
 * notification enabling, the startup IMU and camera request, chunked writes, received camera data,
 * the policy page, toast styles, the connection popup with its reconnect, and the Bluetooth
 * readiness check. connect runs BleManager through scan and connect and is reused by
 * CalibrationTest. tearDown destroys any started screen and then the BleManager singleton, so no
 * connection or scan carries into the next test.
 */
package com.belsavex.weifeng;

import static com.belsavex.weifeng.Texts.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.belsavex.weifeng.Interface.ObserverCmd;
import com.belsavex.weifeng.activity.UserProtocolAndPolicyActivity;
import com.belsavex.weifeng.bluetoothle.SampleGattAttributes;
import com.belsavex.weifeng.bluetoothle.bean.SingleCamMessage;
import com.belsavex.weifeng.bluetoothle.clibrary.single_tlv_frame;
import com.belsavex.weifeng.bluetoothle.msghandler.BluetoothLeDatasReceiver;
import com.belsavex.weifeng.bluetoothle.msghandler.CameraCmdPack;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.observer.ObserverManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    private FakeGimbal gimbal;
    private ActivityController<UserProtocolAndPolicyActivity> controller;

    @Before
    public void setUp() {
        gimbal = FakeGimbal.inRange();
    }

    @After
    public void tearDown() {
        // BleManager is a process-wide singleton, so it is destroyed after every test, after the
        // activity has been taken down.
        if (controller != null) controller.pause().stop().destroy();
        BleManager.getInstance().destroy();
    }

    /** Scans, connects and makes the device current, as the app's connect dialogs do. */
    static BleDevice connect(FakeGimbal gimbal) {
        List<BleDevice> found = new ArrayList<>();
        BleManager.getInstance().scan(new BleScanCallback() {
            public void onScanStarted(boolean success) { }
            public void onScanning(BleDevice result) { found.add(result); }
            public void onScanFinished(List<BleDevice> scanResultList) { }
        });
        // The main looper is idled after starting the scan and again after cancelling it, so the
        // posted scan callbacks run before the count is checked; the fake must be the only device
        // found.
        ShadowLooper.idleMainLooper();
        BleManager.getInstance().cancelScan();
        ShadowLooper.idleMainLooper();
        assertEquals(1, found.size());
        // On success the device becomes current, which later sendByteData calls depend on. A
        // disconnect is forwarded to ObserverManager, which the popup test relies on to see the
        // gimbal drop.
        BleManager.getInstance().connect(found.get(0), new BleGattCallback() {
            public void onStartConnect() { }
            public void onConnectFail(BleDevice bleDevice, BleException exception) { }
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                BleManager.getInstance().setCurrentConnectedDevice(bleDevice, gatt);
            }
            public void onDisConnected(boolean isActive, BleDevice device, BluetoothGatt gatt, int status) {
                ObserverManager.getInstance().notifyObserverDisconnected(device);
            }
        });
        ShadowLooper.idleMainLooper();
        // The connection completes only when the fake accepts it, after idling has processed the
        // connect request.
        gimbal.acceptConnection();
        assertTrue(BleManager.getInstance().isConnected(found.get(0)));
        return found.get(0);
    }

    private UserProtocolAndPolicyActivity start() {
        controller = Robolectric.buildActivity(UserProtocolAndPolicyActivity.class).setup();
        return controller.get();
    }

    @Test
    public void resumedScreenEnablesNotificationsAsksForImuAndReceivesTheGimbal() {
        connect(gimbal);
        // The client configuration descriptor starts unwritten; the resumed screen must write
        // ENABLE_NOTIFICATION_VALUE to it.
        BluetoothGattDescriptor cccd = gimbal.notify.getDescriptor(UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
        assertNull(cccd.getValue());
        List<SingleCamMessage> received = new ArrayList<>();
        ObserverCmd observer = new ObserverCmd() {
            public void onCameraData(SingleCamMessage message) { received.add(message); }
            public void onMobileData(single_tlv_frame.Single_Tlv_Message_Typedef.ByReference message) { }
        };
        start();
        // 300 ms of virtual time lets the screen's delayed startup work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, cccd.getValue());
        // The startup request is the IMU-monitor command followed by the camera command, combined
        // into one array.
        byte[] expected = SingleCamMessage.combinationByte(new CameraCmdPack.Cmd_0b_imu_monitor_msg((byte) 0, (byte) 1).packSelf(),
                new CameraCmdPack.Cmd_14_camera_msg((byte) 0).packSelf());
        assertArrayEquals(expected, gimbal.takeWritten());
        // The bytes 0..44 must arrive as exactly three writes, the third of 5 bytes, and
        // reassemble into the same array.
        byte[] long45 = new byte[45];
        for (int i = 0; i < long45.length; i++) long45[i] = (byte) i;
        BleManager.getInstance().sendByteData(long45);
        ShadowLooper.idleMainLooper();
        assertEquals(3, gimbal.writes.size());
        assertEquals(5, gimbal.writes.get(2).length);
        assertArrayEquals(long45, gimbal.takeWritten());

        // The observer is attached only around the one send, so exactly that camera reply is
        // counted.
        BluetoothLeDatasReceiver.getInstance().attach(observer);
        gimbal.send(FakeGimbal.cameraReply(0x00, new byte[]{0, 0, 1, 2, 0, 0, 0, 0}));
        BluetoothLeDatasReceiver.getInstance().detach(observer);
        assertEquals(1, received.size());
    }

    @Test
    public void policyPageAndToastsOfEachStyle() {
        UserProtocolAndPolicyActivity activity = start();
        WebView webView = activity.findViewById(R.id.protocol_policy_webview);
        // The page loaded is the English agreement from the app's assets.
        assertEquals("file:///android_asset/protocol_policy/protocol_and_policy_en.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals(activity.getString(R.string.user_protocol_and_policy_tag), text(activity, R.id.app_toolbar_title_tv));
        // Each style's toast must show its text; only TOAST_NORMAL lacks the toast_special_tag
        // view.
        for (BaseActivity.ToastStyle style : BaseActivity.ToastStyle.values()) {
            activity.showToast("text " + style, style);
            View view = ShadowToast.getLatestToast().getView();
            assertEquals("text " + style, text(view, R.id.toastcontent));
            assertEquals(style != BaseActivity.ToastStyle.TOAST_NORMAL, view.findViewById(R.id.toast_special_tag) != null);
        }
    }

    @Test
    public void connectionPopupShowsTheDeviceAndOffersReconnectAfterItsDisconnect() {
        connect(gimbal);
        UserProtocolAndPolicyActivity activity = start();
        // The popup is read back as Robolectric's latest popup window.
        activity.showCamBluetoothInfo(null);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("WF-Gimbal", text(popup, R.id.bluetooth_name_tv));
        assertEquals("00:11:22:33:44:55", text(popup, R.id.bluetooth_address));
        assertEquals(View.GONE, popup.findViewById(R.id.reconnect_tx).getVisibility());

        // Another device's disconnect does not concern this screen.
        ObserverManager.getInstance().notifyObserverDisconnected(new BleDevice(FakeGimbal.adapter().getRemoteDevice("00:11:22:33:44:66"), -60));
        // The same content view means the foreign disconnect neither replaced nor rebuilt the
        // popup.
        assertSame(popup, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());

        gimbal.dropConnection();
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(View.VISIBLE, popup.findViewById(R.id.reconnect_tx).getVisibility());
        // Reconnect starts a scan; closing the popup then leaves the scanner idle once the looper
        // has run.
        popup.findViewById(R.id.reconnect_tx).performClick();
        assertEquals(BleScanState.STATE_SCANNING, BleManager.getInstance().getScanSate());
        popup.findViewById(R.id.close_bluetooth_connect_popup_rel).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(BleScanState.STATE_IDLE, BleManager.getInstance().getScanSate());
    }

    @Test
    public void bluetoothReadinessCheck() {
        Application app = RuntimeEnvironment.getApplication();
        UserProtocolAndPolicyActivity activity = start();
        // Prerequisites are switched off one after another and never restored: the Bluetooth
        // adapter, then the GPS provider (after which an alert dialog must be showing), then the
        // coarse location permission. Every call after the first must return false.
        assertTrue(activity.initBluetooth());

        shadowOf(FakeGimbal.adapter()).setEnabled(false);
        assertFalse(activity.initBluetooth());

        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertFalse(activity.initBluetooth());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertFalse(activity.initBluetooth());
    }
}
