// Stands in for the FastBle fork (com.clj.fastble) that the app calls: our own code, called members only.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleRssiCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * BLE links on android.bluetooth. Every callback is delivered on the main thread, and all state is
 * touched only there: the public calls that may come from other threads (sendByteData, readRssi,
 * receiveNotify) post their work. GATT writes, descriptor writes and RSSI reads go through one queue,
 * one at a time: the next starts when the gatt reports the last done, or after the operate timeout.
 */
public class BleManager {
    private static final BleManager INSTANCE = new BleManager();
    private static final long SCAN_TIME = 10000;
    private static final int PACKET_SIZE = 20;
    /** The gimbal's service, notify and write characteristics: two kinds of module. */
    private static final UUID[][] GIMBAL_UUIDS = {
            {uuid("fff0"), uuid("fff1"), uuid("fff2")},
            {uuid("ffe0"), uuid("ffe1"), uuid("ffe1")}};
    private static final UUID CCCD = uuid("2902");

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Application context;
    private long connectOverTime = 10000;
    private int operateTimeout = 5000;

    private BleScanState scanState = BleScanState.STATE_IDLE;
    private BleScanCallback scanCallback;
    private final Map<String, BleDevice> scanResults = new LinkedHashMap<>();
    private final Runnable scanTimeout = this::cancelScan;

    /** Links by MAC, from connectGatt until they are closed. */
    private final Map<String, Link> links = new LinkedHashMap<>();
    private BleDevice currentDevice;
    private BluetoothGatt currentGatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    private BluetoothGattCharacteristic notifyCharacteristic;
    private BleNotifyCallback notifyCallback;

    private final ArrayDeque<Operation> operations = new ArrayDeque<>();
    private Operation currentOperation;
    private final Runnable operationTimeout = () -> finishOperation(false, 0);

    public static BleManager getInstance() {
        return INSTANCE;
    }

    private static UUID uuid(String shortUuid) {
        return UUID.fromString("0000" + shortUuid + "-0000-1000-8000-00805f9b34fb");
    }

    public void init(Application application) {
        context = application;
    }

    /** Nothing is logged here either way. */
    public BleManager enableLog(boolean enable) {
        return this;
    }

    /** A link that drops is not reconnected (the app asks for count 0). */
    public BleManager setReConnectCount(int count, long intervalMillis) {
        return this;
    }

    public BleManager setConnectOverTime(long millis) {
        connectOverTime = millis;
        return this;
    }

    public BleManager setOperateTimeout(int millis) {
        operateTimeout = millis;
        return this;
    }

    private BluetoothAdapter adapter() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    /** Scans for SCAN_TIME ms; each device is reported once, by MAC. */
    public void scan(final BleScanCallback callback) {
        BluetoothAdapter adapter = adapter();
        if (scanState == BleScanState.STATE_SCANNING || adapter == null || !adapter.isEnabled()
                || adapter.getBluetoothLeScanner() == null) {
            handler.post(() -> callback.onScanStarted(false));
            return;
        }
        scanState = BleScanState.STATE_SCANNING;
        scanCallback = callback;
        scanResults.clear();
        handler.post(() -> callback.onScanStarted(true));
        adapter.getBluetoothLeScanner().startScan(leScanCallback);
        handler.postDelayed(scanTimeout, SCAN_TIME);
    }

    private final ScanCallback leScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            handler.post(() -> {
                String mac = result.getDevice().getAddress();
                if (scanState != BleScanState.STATE_SCANNING || scanResults.containsKey(mac)) return;
                BleDevice bleDevice = new BleDevice(result.getDevice(), result.getRssi());
                scanResults.put(mac, bleDevice);
                scanCallback.onLeScan(bleDevice);
                scanCallback.onScanning(bleDevice);
            });
        }

        @Override
        public void onScanFailed(int errorCode) {
            handler.post(BleManager.this::cancelScan);
        }
    };

    /** Stops a running scan, which then reports onScanFinished with what it found. */
    public void cancelScan() {
        if (scanState != BleScanState.STATE_SCANNING) return;
        scanState = BleScanState.STATE_IDLE;
        handler.removeCallbacks(scanTimeout);
        BluetoothAdapter adapter = adapter();
        if (adapter != null && adapter.isEnabled() && adapter.getBluetoothLeScanner() != null) {
            adapter.getBluetoothLeScanner().stopScan(leScanCallback);
        }
        final BleScanCallback callback = scanCallback;
        final List<BleDevice> found = new ArrayList<>(scanResults.values());
        handler.post(() -> callback.onScanFinished(found));
    }

    public BleScanState getScanSate() {
        return scanState;
    }

    /**
     * Connects and discovers the services; success is reported once they are found. A device that is
     * connected already reports success with its gatt.
     */
    public BluetoothGatt connect(final BleDevice bleDevice, final BleGattCallback callback) {
        // Unlike FastBle's connect, which reports onConnectFail and returns null when Bluetooth is
        // off, this stub never checks the adapter and goes straight on to connectGatt.
        final Link old = links.get(bleDevice.getMac());
        if (old != null && old.connected) {
            handler.post(() -> callback.onConnectSuccess(bleDevice, old.gatt, BluetoothGatt.GATT_SUCCESS));
            return old.gatt;
        }
        if (old != null) old.gatt.close();
        handler.post(callback::onStartConnect);
        Link link = new Link(bleDevice, callback);
        link.gatt = bleDevice.getDevice().connectGatt(context, false, link);
        if (link.gatt == null) {
            links.remove(bleDevice.getMac());
            handler.post(() -> callback.onConnectFail(bleDevice, new BleException("connectGatt failed")));
            return null;
        }
        links.put(bleDevice.getMac(), link);
        handler.postDelayed(link.timeout, connectOverTime);
        return link.gatt;
    }

    public boolean isConnected(BleDevice bleDevice) {
        Link link = bleDevice == null ? null : links.get(bleDevice.getMac());
        return link != null && link.connected;
    }

    public List<BleDevice> getAllConnectedDevice() {
        List<BleDevice> devices = new ArrayList<>();
        for (Link link : links.values()) {
            if (link.connected) devices.add(link.device);
        }
        return devices;
    }

    /** Each link reports onDisConnected (active) when the gatt says it is down. */
    public void disconnectAllDevice() {
        for (Link link : new ArrayList<>(links.values())) {
            link.active = true;
            link.connected = false;
            link.gatt.disconnect();
        }
    }

    /** Closes every link and drops every pending callback; the current device stays known. */
    public void destroy() {
        cancelScan();
        for (Link link : links.values()) {
            link.gatt.disconnect();
            link.gatt.close();
        }
        links.clear();
        operations.clear();
        currentOperation = null;
        currentGatt = null;
        handler.removeCallbacksAndMessages(null);
    }

    public void readRssi(final BleDevice bleDevice, final BleRssiCallback callback) {
        handler.post(() -> {
            final Link link = bleDevice == null ? null : links.get(bleDevice.getMac());
            if (link == null || !link.connected) {
                callback.onRssiFailure(new BleException("not connected"));
                return;
            }
            enqueue(new Operation() {
                @Override
                boolean start() {
                    if (link.gatt.readRemoteRssi()) return true;
                    callback.onRssiFailure(new BleException("read rssi failed"));
                    return false;
                }

                @Override
                void finish(boolean ok, int rssi) {
                    if (ok) {
                        callback.onRssiSuccess(rssi);
                    } else {
                        callback.onRssiFailure(new BleException("read rssi failed"));
                    }
                }
            });
        });
    }

    /** Writes to the current device's write characteristic, in packets of at most 20 bytes, in order. */
    public void sendByteData(byte[] data) {
        final byte[] bytes = data.clone();
        handler.post(() -> {
            final BluetoothGatt gatt = currentGatt;
            final BluetoothGattCharacteristic characteristic = writeCharacteristic;
            if (gatt == null || characteristic == null) return;
            for (int i = 0; i < bytes.length; i += PACKET_SIZE) {
                final byte[] packet = Arrays.copyOfRange(bytes, i, Math.min(i + PACKET_SIZE, bytes.length));
                enqueue(new Operation() {
                    @Override
                    boolean start() {
                        characteristic.setValue(packet);
                        return gatt.writeCharacteristic(characteristic);
                    }
                });
            }
        });
    }

    /** The device last made current; it stays known after it disconnects. */
    public BleDevice getCurrentConnetedBleDevice() {
        return currentDevice;
    }

    /** Makes the device current and finds the gimbal's service on its gatt. */
    public void setCurrentConnectedDevice(BleDevice bleDevice, BluetoothGatt gatt) {
        currentDevice = bleDevice;
        currentGatt = gatt;
        writeCharacteristic = null;
        notifyCharacteristic = null;
        for (UUID[] uuids : GIMBAL_UUIDS) {
            BluetoothGattService service = gatt.getService(uuids[0]);
            if (service != null) {
                notifyCharacteristic = service.getCharacteristic(uuids[1]);
                writeCharacteristic = service.getCharacteristic(uuids[2]);
                return;
            }
        }
    }

    /**
     * Enables notifications on the current device's notify characteristic. Notifications go to the
     * callback given last.
     */
    public void receiveNotify(final BleNotifyCallback callback) {
        handler.post(() -> {
            final BluetoothGatt gatt = currentGatt;
            final BluetoothGattCharacteristic characteristic = notifyCharacteristic;
            if (gatt == null || characteristic == null) {
                callback.onNotifyFailure(new BleException("no notify characteristic"));
                return;
            }
            notifyCallback = callback;
            enqueue(new Operation() {
                @Override
                boolean start() {
                    if (!gatt.setCharacteristicNotification(characteristic, true)) {
                        callback.onNotifyFailure(new BleException("set notification failed"));
                        return false;
                    }
                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCCD);
                    if (descriptor == null) {
                        callback.onNotifySuccess();
                        return false;
                    }
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    if (gatt.writeDescriptor(descriptor)) return true;
                    callback.onNotifyFailure(new BleException("write descriptor failed"));
                    return false;
                }

                @Override
                void finish(boolean ok, int value) {
                    if (ok) {
                        callback.onNotifySuccess();
                    } else {
                        callback.onNotifyFailure(new BleException("write descriptor failed"));
                    }
                }
            });
        });
    }

    /** One GATT request: start() returns true when a gatt callback will finish it. */
    private abstract static class Operation {
        abstract boolean start();

        void finish(boolean ok, int value) {
        }
    }

    private void enqueue(Operation operation) {
        operations.add(operation);
        nextOperation();
    }

    private void nextOperation() {
        while (currentOperation == null && !operations.isEmpty()) {
            Operation operation = operations.poll();
            if (operation.start()) {
                currentOperation = operation;
                handler.postDelayed(operationTimeout, operateTimeout);
            }
        }
    }

    private void finishOperation(boolean ok, int value) {
        handler.removeCallbacks(operationTimeout);
        Operation operation = currentOperation;
        currentOperation = null;
        if (operation != null) operation.finish(ok, value);
        nextOperation();
    }

    /** One connection; its gatt callbacks come on a binder thread and are posted to the main thread. */
    private class Link extends BluetoothGattCallback {
        final BleDevice device;
        final BleGattCallback callback;
        BluetoothGatt gatt;
        boolean connected;
        boolean active;
        final Runnable timeout = () -> fail("connect timeout");

        Link(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        /** Posts to the main thread, dropping the event once this link is closed. */
        private void post(final Runnable event) {
            handler.post(() -> {
                if (links.get(device.getMac()) == this) event.run();
            });
        }

        private void fail(String why) {
            handler.removeCallbacks(timeout);
            links.remove(device.getMac());
            gatt.disconnect();
            gatt.close();
            callback.onConnectFail(device, new BleException(why));
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            post(() -> {
                if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                    if (!connected && !active && !g.discoverServices()) fail("discover services failed");
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED && (connected || active)) {
                    connected = false;
                    links.remove(device.getMac());
                    g.close();
                    callback.onDisConnected(active, device, g, status);
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    fail("connect failed, status " + status);
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            post(() -> {
                if (connected || active) return;
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    fail("discover services failed, status " + status);
                    return;
                }
                handler.removeCallbacks(timeout);
                connected = true;
                callback.onConnectSuccess(device, g, status);
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, final int status) {
            handler.post(() -> finishOperation(status == BluetoothGatt.GATT_SUCCESS, 0));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, final int status) {
            handler.post(() -> finishOperation(status == BluetoothGatt.GATT_SUCCESS, 0));
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, final int rssi, final int status) {
            handler.post(() -> finishOperation(status == BluetoothGatt.GATT_SUCCESS, rssi));
        }

        // Android 13+ calls the three-argument form; older versions call this one.
        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            onCharacteristicChanged(g, c, c.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, final BluetoothGattCharacteristic c, byte[] value) {
            final byte[] data = value.clone();
            handler.post(() -> {
                if (c == notifyCharacteristic && notifyCallback != null) notifyCallback.onCharacteristicChanged(data);
            });
        }
    }
}
