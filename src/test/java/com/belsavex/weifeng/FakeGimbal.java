package com.belsavex.weifeng;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import com.belsavex.weifeng.bluetoothle.bean.CamCMD;
import com.belsavex.weifeng.bluetoothle.clibrary.single_tlv_frame.Single_Tlv_Message_Typedef;
import com.belsavex.weifeng.bluetoothle.clibrary.single_tlv_frame.Single_Tlv_Parse_Status_Typedef;
import com.belsavex.weifeng.bluetoothle.clibrary.CLibrary;
import com.belsavex.weifeng.bluetoothle.msghandler.CameraCmdPack;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * A gimbal played with Robolectric's Bluetooth shadows: it is found by a scan, accepts the
 * connection, offers the fff0 service, records every write in order and sends notifications.
 */
public class FakeGimbal {
    public final BluetoothDevice device;
    public final List<byte[]> writes = new ArrayList<>();
    public BluetoothGatt gatt;
    public final BluetoothGattCharacteristic notify;
    private final BluetoothGattService service;

    public static BluetoothAdapter adapter() {
        return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /**
     * FileProvider keeps the folders it resolved in a static cache, while Robolectric gives each
     * test new app folders: forget them before a test shares a file.
     */
    public static void forgetFileProviderRoots() throws ReflectiveOperationException {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** A phone ready for BLE: the feature, the location permission and GPS on. */
    public static void preparePhone() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    /** preparePhone and a gimbal in range. */
    public static FakeGimbal inRange() {
        preparePhone();
        return new FakeGimbal("WF-Gimbal", "00:11:22:33:44:55");
    }

    /** A camera gimbal's reply: the app's frame of cmd, marked 0xCC as coming from the gimbal. */
    public static byte[] cameraReply(int cmd, byte[] payload) {
        byte[] frame = CameraCmdPack.packMsg((byte) cmd, payload);
        frame[1] = (byte) 0xCC;
        return frame;
    }

    private static UUID uuid(String id) {
        return UUID.fromString("0000" + id + "-0000-1000-8000-00805f9b34fb");
    }

    public FakeGimbal(String name, String mac) {
        BluetoothAdapter adapter = adapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -60, 0));
        service = new BluetoothGattService(uuid("fff0"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = new BluetoothGattCharacteristic(uuid("fff1"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(uuid("fff2"), BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(device).setGattConnectionInterceptor(g -> {
            gatt = g;
            shadowOf(g).addDiscoverableService(service);
            shadowOf(g).allowCharacteristicNotification(notify);
            BluetoothGattCallback inner = shadowOf(g).getGattCallback();
            shadowOf(g).setGattCallback(new BluetoothGattCallback() {
                public void onConnectionStateChange(BluetoothGatt a, int s, int n) { inner.onConnectionStateChange(a, s, n); }
                public void onServicesDiscovered(BluetoothGatt a, int s) { inner.onServicesDiscovered(a, s); }
                public void onCharacteristicWrite(BluetoothGatt a, BluetoothGattCharacteristic c, int s) {
                    writes.add(c.getValue().clone());
                    inner.onCharacteristicWrite(a, c, s);
                }
                public void onDescriptorWrite(BluetoothGatt a, BluetoothGattDescriptor d, int s) { inner.onDescriptorWrite(a, d, s); }
                public void onReadRemoteRssi(BluetoothGatt a, int r, int s) { inner.onReadRemoteRssi(a, r, s); }
                public void onCharacteristicChanged(BluetoothGatt a, BluetoothGattCharacteristic c, byte[] v) { inner.onCharacteristicChanged(a, c, v); }
            });
        });
    }

    /** Answers the app's connectGatt: the link comes up and the services can be discovered. */
    public void acceptConnection() {
        shadowOf(gatt).notifyConnection(device.getAddress());
        ShadowLooper.idleMainLooper();
    }

    public void dropConnection() {
        shadowOf(gatt).notifyDisconnection(device.getAddress());
        ShadowLooper.idleMainLooper();
    }

    /** Sends bytes to the app as a notification of the notify characteristic. */
    public void send(byte[] bytes) {
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify, bytes);
        ShadowLooper.idleMainLooper();
    }

    /** Every byte the app wrote, in order, and forgets them. */
    public byte[] takeWritten() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] w : writes) {
            out.write(w, 0, w.length);
        }
        writes.clear();
        return out.toByteArray();
    }

    /** The TLV frames among the bytes the app wrote, in order (camera frames are skipped). */
    public List<Single_Tlv_Message_Typedef.ByReference> takeTlvFrames() {
        List<Single_Tlv_Message_Typedef.ByReference> frames = new ArrayList<>();
        Single_Tlv_Parse_Status_Typedef.ByReference status = new Single_Tlv_Parse_Status_Typedef.ByReference();
        Single_Tlv_Message_Typedef.ByReference message = new Single_Tlv_Message_Typedef.ByReference();
        for (byte b : takeWritten()) {
            CLibrary.INSTANCE.Single_Tlv_Parse_Char((short) (b & 0xff), status, message);
            if (status.parse_result == CamCMD.Parse_Result_Enum.SINGLE_TLV_PARSE_RESULT_SUCCESS) {
                frames.add(message);
                message = new Single_Tlv_Message_Typedef.ByReference();
            }
        }
        return frames;
    }

    /** The app-control frames (msgid 2) the app wrote, each as {action, yaw, pitch}. */
    public List<int[]> takeCtrlFrames() {
        List<int[]> out = new ArrayList<>();
        for (Single_Tlv_Message_Typedef.ByReference f : takeTlvFrames()) {
            assertEquals(2, f.msgid);
            ByteBuffer p = ByteBuffer.wrap(f.payload).order(ByteOrder.LITTLE_ENDIAN);
            out.add(new int[]{p.get(), p.getShort(), p.getShort()});
        }
        return out;
    }

    /** Hands every TLV frame the app writes to board, which answers it, until the app writes nothing more. */
    public void answerUntilQuiet(Consumer<Single_Tlv_Message_Typedef.ByReference> board) {
        for (List<Single_Tlv_Message_Typedef.ByReference> frames; !(frames = takeTlvFrames()).isEmpty(); ) {
            frames.forEach(board);
        }
    }
}
