/*
 * Runs one Bluetooth LE GATT client as a bound Android service and turns its callback events into
 * app-wide broadcasts. A bound client calls initialize, then connect with a device address. After
 * ACTION_GATT_CONNECTED it calls discoverServices, and after ACTION_GATT_SERVICES_DISCOVERED it
 * calls setServices to fetch the write and notify characteristics and turn notifications on.
 * onServicesDiscovered picks one of two UUID sets into static fields that setServices later reads,
 * retries a failed discovery, and starts a once-per-second RSSI poll. Incoming notifications
 * become ACTION_DATA_AVAILABLE broadcasts, and write results go to the registered
 * WriteSuccessListener.
 */
package com.belsavex.weifeng.bluetoothle;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.belsavex.weifeng.utils.LogUtils;
import com.belsavex.weifeng.utils.UtilsWF;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Service for managing connection and data communication with a GATT server
 * hosted on a given Bluetooth LE device.
 */
public class BluetoothLeService extends Service {


    private final static String TAG = BluetoothLeService.class.getSimpleName();

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * The single GATT client shared by every method. connect sets it, while disconnect and
     * releaseGatt close it but leave the field set; only onDestroy sets it back to null.
     */
    private BluetoothGatt mBluetoothGatt;
    /**
     * Written only by onConnectionStateChange, which maps each new GATT state to the local
     * constants below.
     */
    private int mConnectionState = STATE_DISCONNECTED;

    /**
     * Values 0 to 3 follow the same order as the platform's BluetoothProfile disconnected,
     * connecting, connected and disconnecting states.
     */
    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;
    public static final int STATE_DISCONNECTING = 3;

    //蓝牙信号量大小
    public final static String ACTION_BLUETOOTH_RSSI = "com.weifeng.bluetooth.le.ACTION_BLUETOOTH_RSSI";
    /**
     * Int extra of ACTION_BLUETOOTH_RSSI: the measured RSSI, or -100 when the link drops.
     */
    public final static String DATA_BLUETOOTH_RSSI = "com.weifeng.bluetooth.le.DATA_BLUETOOTH_RSSI";

    /**
     * Connection and discovery actions carry the device address under BLESERVICE_SEND_ADDRESS and
     * an int under BLESERVICE_SEND_STATUS.
     */
    public final static String ACTION_GATT_CONNECTED =
            "com.weifeng.bluetooth.le.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED =
            "com.weifeng.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_CONNECTING =
            "com.weifeng.bluetooth.le.ACTION_GATT_CONNECTING";
    public final static String ACTION_GATT_DISCONNECTING =
            "com.weifeng.bluetooth.le.ACTION_GATT_DISCONNECTING";
    public final static String ACTION_GATT_SERVICES_DISCOVERED =
            "com.weifeng.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    /**
     * Sent with an empty address once the discovery retries in onServicesDiscovered are used up;
     * the status extra holds the last GATT status.
     */
    public final static String ACTION_GATT_SERVICES_DISCOVERED_FAIL =
            "com.weifeng.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED_FAIL";
    /**
     * Carries the notified bytes under EXTRA_DATA only when the value is non-empty, so receivers
     * must allow for a missing extra.
     */
    public final static String ACTION_DATA_AVAILABLE =
            "com.weifeng.bluetooth.le.ACTION_DATA_AVAILABLE";
    public final static String ACTION_DATA_WRITE_SUCCESS =
            "com.weifeng.bluetooth.le.ACTION_DATA_WRITE_SUCCESS";
    public final static String EXTRA_DATA =
            "com.weifeng.bluetooth.le.EXTRA_DATA";
    //发送广播用的常量
    public final static String BLESERVICE_SEND_ADDRESS ="bleservice_send_address";
    public final static String BLESERVICE_SEND_STATUS ="bleservice_send_status";
    //蓝牙连接的状态
    public static enum BLEState {
        STATE_GATTCONNECTED,
        STATE_CONNECTED,
        STATE_SERVICEFOUND,
        STATE_DISCONNECTED,
        STATE_GATTDISCONNECTED,
        STATE_SERVICENOTFOUND,
        STATE_HAND_DISCONNECTED ;
    }

    private static final String DEVICE_NAME_UUID = "00002a00-0000-1000-8000-00805f9b34fb";
    private static final String GAP_SERVICE_UUID = "00001800-0000-1000-8000-00805f9b34fb";

    /**
     * In this set the notify and write UUIDs are the same string, so one characteristic serves
     * both roles.
     */
    public final static String SERVICE_UUID_SULONG="0000ffe0-0000-1000-8000-00805f9b34fb" ;
    public final static String NOTIFY_UUID_SULONG = "0000ffe1-0000-1000-8000-00805f9b34fb" ;
    public final static String WRITE_UUID_SULONG = "0000ffe1-0000-1000-8000-00805f9b34fb" ;

    public final static String SERVICE_UUID ="0000fff0-0000-1000-8000-00805f9b34fb" ;
    public final static String NOTIFY_UUID ="0000fff1-0000-1000-8000-00805f9b34fb" ;
    public final static String WRITE_UUID="0000fff2-0000-1000-8000-00805f9b34fb" ;
    /**
     * Static, so shared by every instance. onServicesDiscovered overwrites these when a matching
     * service is found, and setServices reads them. Until then they hold the fff0 set.
     */
    public static String currentServiceUUID=SERVICE_UUID;
    public static String currentNotifyUUID=NOTIFY_UUID;
    public static String currentWriteUUID=WRITE_UUID;



    /**
     * Filled by setServices. Both stay null if the service or characteristic is absent, and for
     * the SULONG set both refer to the same characteristic.
     */
    public BluetoothGattCharacteristic mNotifyCharateristic, mWriteCharateristic;

    /**
     * onCharacteristicWrite calls this without a null check on the GATT callback thread, so it
     * must be set before the first write completes.
     */
    public WriteSuccessListener writeSuccessListener;

    /**
     * 数据写入成功接口
     */
    public interface WriteSuccessListener{
        /** 成功 */
        void onSuccess(int status);
        /**失败*/
        void onFailed(int status);
    }

    /**
     * Non-null only while RSSI polling runs; startReadRssiTimer creates it and cancelReadRssiTimer
     * nulls it.
     */
    private Timer readRssiDataTimer;

    private String strData;

    public boolean isHexReceive = true;
    /**
     * Runs the delayed connect and discovery retries on the looper of the thread that built the
     * service. handleMessage has no cases, so only posted Runnables do anything.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

            }

        }
    };


    // Implements callback methods for GATT events that the app cares about.  For example,
    // connection change and services discovered.
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        /**
         * BLE终端连接成功或断开连接后调用
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Late callbacks are ignored once onDestroy has cleared the client.
            if(mBluetoothGatt == null){
                LogUtils.e(TAG,  "mBluetoothGatt没有成功创建出来");
                return;
            }
            final String intentAction;
            final BluetoothDevice device = gatt.getDevice();
            String address = device.getAddress();
            Log.i(TAG, "onConnectionStateChange (" + address + ") " + newState + " status: " + status);

            try {
                switch (newState) {
                    case BluetoothGatt.STATE_CONNECTED:
                        intentAction = ACTION_GATT_CONNECTED;
                        mConnectionState = STATE_CONNECTED;
                        broadcastUpdate(intentAction, address, newState);
                        break;
                    case BluetoothGatt.STATE_DISCONNECTED:
                        // On a dropped link the poll stops and -100 is broadcast as the signal
                        // value, so listeners never keep showing the last real RSSI.
                        cancelReadRssiTimer();
                        Intent bluetoothRssi = new Intent(ACTION_BLUETOOTH_RSSI);
                        bluetoothRssi.putExtra(DATA_BLUETOOTH_RSSI, -100);
                        sendBroadcast(bluetoothRssi);
                        intentAction = ACTION_GATT_DISCONNECTED;
                        mConnectionState = STATE_DISCONNECTED;
                        broadcastUpdate(intentAction, address, newState);
                        break;
                    case BluetoothGatt.STATE_CONNECTING:
                        intentAction = ACTION_GATT_CONNECTING;
                        mConnectionState = STATE_CONNECTING;
                        broadcastUpdate(intentAction, address, newState);
                        break;
                    // Here the state field is set before the action, unlike the other cases;
                    // either order gives the same result.
                    case BluetoothGatt.STATE_DISCONNECTING:
                        mConnectionState = STATE_DISCONNECTING;
                        intentAction = ACTION_GATT_DISCONNECTING;
                        broadcastUpdate(intentAction, address, newState);
                        break;
                    default:
                        Log.e(TAG, "New state not processed: " + newState);
                        break;
                }
            }catch (NullPointerException e){
                e.printStackTrace();
            }
            LogUtils.e(TAG, "BluetoothLeService onConnectionStateChange,连接状态标识===" + newState);
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {

            LogUtils.e(TAG, "BluetoothService  onServicesDiscovered 成功开启发现服务，开始遍历，状态：" + status);


            //遍历所有蓝牙服务
            if(gatt!=null && gatt.getServices()!=null && gatt.getServices().size()>0){
                for (int i = 0; i < gatt.getServices().size(); i++) {
                    LogUtils.e(TAG, "))))))))))))===设备中已有的服务===" + gatt.getServices().get(i).getUuid().toString());
                }
            }

            // cntDiscover is reset to 0 by connect. Worked trace: the first bad result raises it
            // to 1 and retries, the second to 2 and retries, the third broadcasts FAIL. That
            // allows at most three discovery results per connect.
            if(gatt==null || gatt.getServices()==null || gatt.getServices().size()==0 || status!=BluetoothGatt.GATT_SUCCESS){
                if(cntDiscover < 2) {
                    cntDiscover++;
                    LogUtils.e(TAG, "服务为空或者服务状态不对，重新查找服务：第" + cntDiscover + "次，状态为：" + status);
                    discoverServices();
                }else{
                    broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED_FAIL,"",status);
                }
                return;
            }

            // Always true here, because the guard above has already returned on any other status.
            if (status == BluetoothGatt.GATT_SUCCESS) {

                // Both services are checked on their own. If both exist, the SULONG block runs
                // second and its UUIDs win. DISCOVERED is then broadcast twice, and the timer is
                // restarted but stays single. If neither exists, nothing is broadcast at all.
                BluetoothGattService lanshengService = gatt.getService(UUID.fromString(SERVICE_UUID));
                BluetoothGattService sulongService = gatt.getService(UUID.fromString(SERVICE_UUID_SULONG));
                BluetoothDevice device = gatt.getDevice();
                if(lanshengService!=null ){
                    currentServiceUUID = SERVICE_UUID;
                    currentNotifyUUID = NOTIFY_UUID;
                    currentWriteUUID = WRITE_UUID;
                    LogUtils.e(TAG, "================找到想要的服务，揽胜蓝牙=======" + currentServiceUUID);
                    broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED, device.getAddress(),status);
                    // RSSI polling starts only after a known service is found, not on connect.
                    startReadRssiTimer(gatt);//启动读取蓝牙信号量（信号强度）
                }

                if(sulongService!=null ){
                    currentServiceUUID = SERVICE_UUID_SULONG;
                    currentNotifyUUID = NOTIFY_UUID_SULONG;
                    currentWriteUUID = WRITE_UUID_SULONG;

                    LogUtils.e(TAG, "================找到想要的服务,速龙蓝牙=======" + currentServiceUUID);
                    broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED, device.getAddress(),status);
                    startReadRssiTimer(gatt);//启动读取蓝牙信号量（信号强度）
                }




            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                LogUtils.e(TAG, "BluetoothLeService  onCharacteristicRead===对象读 GATT_SUCCESS");

            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            //这里是数据上传，终端有数据返回时会调用到这里
            broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);

        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {

                LogUtils.w(TAG, ">>>>>>>>>>>onCharacteristicWrite GATT_SUCCESS写入成功" + UtilsWF.bytesToHexString(characteristic.getValue()));
                // A success report comes from the GATT stack acknowledging the write, not from any
                // reply by the device.
                writeSuccessListener.onSuccess(status);

            } else {
                writeSuccessListener.onFailed(status);
                LogUtils.w(TAG, ">>>>>>>>>>>onCharacteristicWrite GATT_SUCCESS写入失败==status==>"+status);
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            // Failed RSSI reads are dropped silently, so listeners keep the previous value.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Intent rssiIntent = new Intent(ACTION_BLUETOOTH_RSSI);
                rssiIntent.putExtra(DATA_BLUETOOTH_RSSI, rssi);
                sendBroadcast(rssiIntent);
                LogUtils.e(TAG, "蓝牙信号量大小rssi=======" + rssi);

            }
        }
    };


    /**
     * Safe to call repeatedly: a second call finds the field null and does nothing.
     */
    public void cancelReadRssiTimer()
    {
        if (null != readRssiDataTimer)
        {
            readRssiDataTimer.cancel();
            readRssiDataTimer = null;
        }
    }
    /**
     * Cancelling first keeps at most one poll timer alive, even when onServicesDiscovered starts
     * it twice.
     */
    private void startReadRssiTimer(final BluetoothGatt gatt)
    {
        cancelReadRssiTimer();

        int delay = 100;

        readRssiDataTimer = new Timer("read_bluetooth_rssi");
        // The first read runs 100 ms after scheduling and then every 1000 ms on the timer's own
        // thread; each result arrives later in onReadRemoteRssi.
        readRssiDataTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                gatt.readRemoteRssi();
                LogUtils.e(TAG, "================读取一次蓝牙信号量======================");
            }
        },delay,  1000);
    }







    private int c = 0;
    /**
     * The status argument differs by caller: it holds the new connection state for connection
     * events and the GATT status for discovery events.
     */
    private void broadcastUpdate(final String action,String address,int status) {
        final Intent intent = new Intent(action);
        intent.putExtra(BLESERVICE_SEND_ADDRESS,address);
        intent.putExtra(BLESERVICE_SEND_STATUS,status);


        sendBroadcast(intent);
        LogUtils.i(TAG, "发送广播：" + action);
    }
    private void broadcastUpdate(final String action,
                                 final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);

        // The value is read when the callback fires, so it holds the bytes of this notification.
        final byte[] data = characteristic.getValue();
        if (data != null && data.length > 0) {

            intent.putExtra(EXTRA_DATA, data);

        }
        sendBroadcast(intent);
    }

    /**
     * Lets clients in the same process bound to the service call its public methods directly.
     */
    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.e(TAG, "BluetoothLeService的生命周期onBind");
        return new LocalBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // 断开蓝牙连接
        releaseGatt();
        return super.onUnbind(intent);
    }


    /**
     * Must return true before connect can work, since connect refuses a null adapter. The manager
     * is fetched once and reused, while the adapter is looked up again on each call.
     */
    public boolean initialize() {
        // For API level 18 and above, get a reference to BluetoothAdapter through
        // BluetoothManager.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                LogUtils.e(TAG, "初始化蓝牙管理类失败Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            LogUtils.e(TAG, "获取系统蓝牙BluetoothAdapter失败");
            return false;
        }

        return true;
    }

    private int cntDiscover = 0;

    /**
     * Connects to the GATT server hosted on the Bluetooth LE device.
     *
     * @param address The device address of the destination device.
     * @return Return true if the connection is initiated successfully. The connection result
     * is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    public boolean connect(final String address) {
        if (mBluetoothAdapter == null || address == null) {
            LogUtils.w(TAG, "蓝牙Adapter类没有初始化或者蓝牙的地址为空");
            return false;
        }
        // Each new connection attempt gets a fresh count of discovery retries.
        cntDiscover = 0;

        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        // The system manager's view of this device decides the branch, not the local
        // mConnectionState field.
        if (mBluetoothManager.getConnectionState(device, BluetoothGatt.GATT) == BluetoothGatt.STATE_DISCONNECTED) {
            // autoConnect is false, so this is a direct connect attempt and the outcome arrives in
            // onConnectionStateChange. A client left from a dropped link is released first.
            releaseGatt();
            mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
            return true;
        } else {//如果不是断开连接状态，自动断开，800ms后再次尝试
            // When the device is not disconnected, the current client is closed and a new
            // connectGatt is posted 800 ms later. The method still returns false, so callers treat
            // it as not started even though a retry is pending.
            disconnect();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBluetoothGatt = device.connectGatt(BluetoothLeService.this, false, mGattCallback);
                }
            }, 800l);
            return false;
        }
    }



    /**
     * Disconnects an existing connection or cancel a pending connection. The disconnection result
     * is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     * <p>
     * 其实并未断开连接，使用disconnect()仅仅是将连接中断而已，而close()则完全释放资源
     */
    public void disconnect() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            LogUtils.e(TAG, "BluetoothAdapter not initialized");
            return;
        }

        if(readRssiDataTimer != null)  cancelReadRssiTimer();

        LogUtils.e(TAG, "mBluetoothGatt==disconnect断开连接成功");
        // Because close runs right after disconnect, the disconnected callback, with its -100 RSSI
        // broadcast and state change, may never arrive. The timer is therefore cancelled above as
        // well.
        mBluetoothGatt.disconnect();
        mBluetoothGatt.close();
    }


    /**
     * Starts service discovery on the connected GATT server.
     */
    public void discoverServices() {
        if (mBluetoothGatt != null) {
            // A discovery that started reports once; only one that did not is tried again later.
            if (mBluetoothGatt.discoverServices()) return;

            // Retry timeline: an immediate attempt, then one at 300 ms, then a last one at 600 ms
            // whose result is not checked. The retries read mBluetoothGatt when they run, not when
            // they were posted.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mBluetoothGatt.discoverServices()) {
                        LogUtils.e(TAG, "discoverServices==>if the remote service discovery has been started已经开始发"
                                + "现");
                    } else {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mBluetoothGatt.discoverServices();
                            }
                        }, 300L);
                        LogUtils.e(TAG, "discoverServices==>新开始发现");
                    }
                }
            }, 300L);

        } else {
            LogUtils.e(TAG, "mBluetoothGatt为空，发现服务失败");
        }
    }



    /**
     * 取服务中的写入和通知特征，并开启通知
     */
    public void setServices(UUID serviceUUID) {
        // Call after ACTION_GATT_SERVICES_DISCOVERED, with the UUID of currentServiceUUID, so the
        // characteristic lookups below match the chosen set.
        if (null == mBluetoothGatt) {
            return;
        }
        BluetoothGattService bluetoothGattService = mBluetoothGatt.getService(serviceUUID);
        if (null != bluetoothGattService) {
            mWriteCharateristic = bluetoothGattService.getCharacteristic(UUID.fromString(currentWriteUUID));
            mNotifyCharateristic = bluetoothGattService.getCharacteristic(UUID.fromString(currentNotifyUUID));

            // Notifications are turned on right away, so incoming data starts flowing through
            // onCharacteristicChanged.
            setCharacteristicNotification(mNotifyCharateristic, true);
        }
    }

    /**
     * Does the same teardown as disconnect but does not need an initialized adapter.
     */
    public void releaseGatt() {
        if (mBluetoothGatt == null) {
            return;
        }
        cancelReadRssiTimer();

        mBluetoothGatt.disconnect();
        mBluetoothGatt.close();

        LogUtils.e(TAG, "mBluetoothGatt==releaseGatt断开连接成功");
    }

    /**
     * Retrieves a list of supported GATT services on the connected device. This should be
     * invoked only after {@code BluetoothGatt#discoverServices()} completes successfully.
     *
     * @return A {@code List} of supported services.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        // Returns null, not an empty list, before any connect.
        if (mBluetoothGatt == null) return null;

        return mBluetoothGatt.getServices();
    }

    /***
     * 清除蓝牙的缓存
     *
     * **/
    public static boolean refreshGattCache(BluetoothGatt gatt) {

        // Calls the hidden refresh method of BluetoothGatt by reflection. A missing method or any
        // exception it throws leaves the result false.
        boolean result = false;
        if (gatt != null) {

            try {
                Method localMethod = BluetoothGatt.class.getMethod("refresh");
                if (localMethod != null) {
                    localMethod.setAccessible(true);
                    result = (Boolean) localMethod.invoke(gatt);
                }

            } catch (Exception localException) {

            }
        }
        return result;
    }

    /**
     * 蓝牙开始读取对象
     * **/
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        // The read result arrives in onCharacteristicRead, which only logs success and does not
        // broadcast the value.
        mBluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * Enables or disables notification on a give characteristic.
     *
     * @param characteristic Characteristic to act on.
     * @param enabled        If true, enable notification.  False otherwise.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
                                              boolean enabled) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            LogUtils.w(TAG, "BluetoothAdapter not initialized==蓝牙BluetoothAdapter未初始化");
            return;
        }
        try {
            // This enables delivery on the phone only; the descriptor write below makes the device
            // start sending. A characteristic without that descriptor throws inside the try and is
            // only logged.
            mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
            //步骤2：配置通知使能开关特征的属性为开启
            BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
            clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            //步骤3：向蓝牙模块写入开启设置
            mBluetoothGatt.writeDescriptor(clientConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //步骤3：向蓝牙模块写入发送数据
    public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            return;
        }
        // A null characteristic is logged here and skipped by the check inside the try, so nothing
        // is written.
        if(characteristic == null)
        {
            Log.e(TAG, "writeCharacteristic: 为空=======");
        }
        try {
            if(mBluetoothGatt != null && characteristic != null)
            {
                // The outcome of the write is reported later through onCharacteristicWrite to the
                // WriteSuccessListener.
                mBluetoothGatt.writeCharacteristic(characteristic);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Retrieves the number of GATT services on the connected device. This should be
     * invoked only after {@code BluetoothGatt#discoverServices()} completes successfully.
     *
     * @return A {@code integer} number of supported services.
     */
    public int getNumServices() {
        // Returns 0 before connect; after that it reflects whatever the last discovery cached.
        if (mBluetoothGatt == null) return 0;

        return mBluetoothGatt.getServices().size();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "=============onDestroy() called");
        // Clearing the reference makes any late callback hit the null guard in
        // onConnectionStateChange; the RSSI reads and delayed discoveries and connects stop.
        cancelReadRssiTimer();
        // Drops pending connect and discovery retries so none fires after the service is gone.
        mHandler.removeCallbacksAndMessages(null);
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }


    /**
     * Behaves the same as getSupportedGattServices, with null before any connect.
     */
    public List<BluetoothGattService> getBLEServices() {
        if (mBluetoothGatt == null) return null;
        return mBluetoothGatt.getServices();

    }


    /**
     * 设置数据写入成功的接口
     * **/
    public void setWriteSuccessListener(WriteSuccessListener writeSuccessListener) {
        // Replaces any earlier listener; only one receives write results.
        this.writeSuccessListener = writeSuccessListener;
    }
}
