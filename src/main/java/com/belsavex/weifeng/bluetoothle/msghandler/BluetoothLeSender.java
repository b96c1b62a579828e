/*
 * Owns the app's link to BluetoothLeService and a timed, one-packet-at-a-time write queue to the
 * device. The constructor binds the service and registers a receiver for its GATT broadcasts.
 * connectToBLE starts a 5 ms timer and asks the service to connect; the CONNECTED broadcast
 * triggers service discovery, and a successful discovery sets mConnected and reports
 * STATE_CONNECTED. sendbyteArrayQueue splits data into 20-byte packets, and the timer writes them
 * one by one, waiting for the write-success callback to reset writeStatus. State changes reach
 * BLEObservers through bleStateChanged.
 */
package com.belsavex.weifeng.bluetoothle.msghandler;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.Toast;

import com.belsavex.weifeng.R;
import com.belsavex.weifeng.bluetoothle.BluetoothLeService;
import com.belsavex.weifeng.bluetoothle.bean.BLEObserver;
import com.belsavex.weifeng.bluetoothle.bean.BLEObserverable;
import com.belsavex.weifeng.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * ble不依赖于activity,其中的消息发送类使用观察者对象 向其他模块发送相应的消息
 */
public class BluetoothLeSender implements BLEObserverable {
    private static BluetoothLeSender bluetoothLeSender;
    /**
     * Static and cancelled by initTimerAndQuene before connectToBLE creates a new one, so a
     * reconnect does not leave an old timer running.
     */
    private static Timer timerSend;

    /**
     * The context is used only on the first call; later calls return the instance bound to that
     * first context, until releaseAllBLEResource lets it go.
     */
    public static synchronized BluetoothLeSender getInstance(Context context) {
        if (bluetoothLeSender == null) {
            bluetoothLeSender = new BluetoothLeSender(context);
        }
        return bluetoothLeSender;
    }

    public static final String TAG = "bluetoothleimpl";


    //控制消息是否可以发送
    private int writeStatus = 0;
    /**
     * writeStatus is 0 when the next packet may go out; the timer sets it to -1 after each write
     * and the write-success callback stores its status back. cntOver counts 5 ms ticks spent
     * waiting.
     */
    private int cntOver = 0;        // 消息发送计数，超时未处理，重新发送
    /**
     * Resends of the current packet; reset whenever a new packet is taken from the queue.
     */
    private int repeatcount = 0; //不能无限制的重复发送

    /**
     * Becomes true only in enbleGattServices after service discovery and false on disconnect;
     * sendbyteArrayQueue drops data while it is false.
     */
    public boolean mConnected = false;
    private String address;
    private Context mContext;
    public BluetoothLeService mBluetoothLeService;
    private BluetoothLeService.BLEState mBLEState;

    // 管理BluetoothLeService服务的绑定
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) iBinder)
                    .getService();
            if (!mBluetoothLeService.initialize()) {//初始化蓝牙服务
                LogUtils.e("BluetoothLeSender", "Unable to initialize Bluetooth");
            } else {
                // Installed only when initialize succeeds; without it writeStatus stays -1 after a
                // write and the timer keeps taking its resend path.
                mBluetoothLeService.setWriteSuccessListener(new BluetoothLeService.WriteSuccessListener() {
                    @Override
                    public void onSuccess(int status) {
                        // Same lock as the timer task, so a status update never interleaves with a
                        // tick.
                        synchronized (BluetoothLeSender.this) {
                            writeStatus = status;
                        }
                    }

                    @Override
                    public void onFailed(int status) {

                    }
                });
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }

        @Override
        public void onBindingDied(ComponentName name) {
            LogUtils.w(TAG, "拒绝绑定");
        }
    };


    //消息接收广播
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions are first mapped to codes 0 to 5, unknown ones to -1; a broadcast without an
            // action is ignored.
            final String action = intent.getAction();
            int code = 0;
            if (action != null) {
                switch (action) {
                    case "com.weifeng.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED":
                        code = 0;
                        break;
                    case "com.weifeng.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED_FAIL":
                        code = 1;
                        break;
                    case "com.weifeng.bluetooth.le.ACTION_GATT_DISCONNECTING":
                        code = 2;
                        break;
                    case "com.weifeng.bluetooth.le.ACTION_GATT_DISCONNECTED":
                        code = 3;
                        break;
                    case "com.weifeng.bluetooth.le.ACTION_GATT_CONNECTED":
                        code = 4;
                        break;
                    case "com.weifeng.bluetooth.le.ACTION_GATT_CONNECTING":
                        code = 5;
                        break;
                    default:
                        code = -1;
                        break;
                }
            } else {
                return;
            }
            // A missing extra reads as 0, which equals BluetoothGatt.GATT_SUCCESS, so a discovery
            // broadcast without it counts as success.
            int status = intent.getIntExtra("bleservice_send_status", 0);
            switch (code) {
                case 0://发现服务
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        LogUtils.e(TAG, "发现服务成功ACTION_GATT_SERVICES_DISCOVERED");
                        bleStateChanged(BluetoothLeService.BLEState.STATE_SERVICEFOUND);
                        enbleGattServices(mBluetoothLeService.getSupportedGattServices());
                    }
                    break;
                case 1:
                    bleStateChanged(BluetoothLeService.BLEState.STATE_SERVICENOTFOUND);
                    LogUtils.e(TAG, "发现服务失败ACTION_GATT_SERVICES_DISCOVERED_FAIL");
                    break;
                case 2://正在断开连接
                    break;
                case 3://断开连接
                    mConnected = false;
                    LogUtils.w(TAG, "收到断开连接的广播");
                    bleStateChanged(BluetoothLeService.BLEState.STATE_DISCONNECTED);
                    break;
                case 4://成功连接GATT，等待发现服务

                    LogUtils.w(TAG, "收到ACTION_GATT_CONNECTED信号,Gatt成功连接了");
                    bleStateChanged(BluetoothLeService.BLEState.STATE_GATTCONNECTED);
                    // Connecting alone does not enable sending; discovery must finish and arrive
                    // as the DISCOVERED broadcast.
                    mBluetoothLeService.discoverServices();
                    break;
                case 5://正在连接GATT
                    break;
                default:
                    break;
            }
        }
    };

    //待发送消息队列
    private ArrayBlockingQueue<byte[]> msgQuene = new ArrayBlockingQueue<byte[]>(100000);

    /**
     * Counters and writeStatus are reset only when there were queued packets to drop.
     */
    private void initTimerAndQuene() {
        if (msgQuene != null && msgQuene.size() > 0) {
            msgQuene.clear();
            cntOver = 0;
            writeStatus = 0;
        }
        if (timerSend != null) {
            timerSend.cancel();
            timerSend = null;
        }
    }

    /**
     * Last packet taken from the queue, kept so the timer can resend it.
     */
    private byte[] sendBytes;

    //连接蓝牙
    public void connectToBLE(String address) {
        this.address = address;

        initTimerAndQuene();
        timerSend = new Timer("send_message_timer");
        // First runs after 100 ms, then every 5 ms. With writeStatus 0 it writes one packet;
        // otherwise after 41 ticks (about 205 ms) it resends the same packet. After the second
        // resend the whole queue is cleared and writeStatus set to 0 without waiting for a reply,
        // so each packet is resent at most twice.
        timerSend.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (BluetoothLeSender.this) {
                    if (writeStatus == 0) {
                        sendBytes = null;
                        sendBytes = msgQuene.poll();
                        if (sendBytes != null) {
                            writeStatus = -1;
                            cntOver = 0;
                            repeatcount = 0;//不能无限制的重复发送
                            sendByteArrayMessage(sendBytes);
                        }
                    } else {
                        cntOver++;
                        if (cntOver > 40 && repeatcount < 3) {//超时时间0.2s
                            repeatcount++;
                            writeStatus = -1;
                            cntOver = 0;
                            LogUtils.e(TAG, "重新发送");
                            sendByteArrayMessage(sendBytes);
                            if (repeatcount == 2) {
                                msgQuene.clear();
                                writeStatus = 0;
                            }
                        }
                    }
                }

            }
        }, 100, 5);

        // The timer runs even when the service is not bound yet; then no connect request is made
        // and only a log line is written.
        if (mBluetoothLeService != null && address != null) {
            mBluetoothLeService.connect(address);
        } else {
            LogUtils.e(TAG, "BluetoothLeSender与BluetoothService绑定失败，未获取到蓝牙管理的服务,蓝牙地址：" + address);
        }
    }

    //其实是清除没有发送出去的消息
    public void clearSendQuene() {
        if (msgQuene != null && msgQuene.size() > 0) {
            msgQuene.clear();
        }
    }

    //释放所有蓝牙资源
    public void releaseAllBLEResource(Context context) {
        // Disconnecting first stops the send timer and clears the queue, then the service is
        // unbound and the receiver unregistered, and the next getInstance builds a new sender.
        disconnectToBle();
        // Use the context given to getInstance, since the receiver was registered and the service
        // bound on it; Android throws IllegalArgumentException when unbinding or unregistering
        // through a context that did neither.
        context.unbindService(mServiceConnection);
        context.unregisterReceiver(mGattUpdateReceiver);
        bluetoothLeSender = null;
    }

    //break connect
    public void disconnectToBle() {
        // Observers get STATE_HAND_DISCONNECTED, a separate state from the STATE_DISCONNECTED
        // reported when a disconnect broadcast arrives.
        bleStateChanged(BluetoothLeService.BLEState.STATE_HAND_DISCONNECTED);
        try {
            if (mBluetoothLeService != null) {
                mBluetoothLeService.disconnect();
            }
            initTimerAndQuene();
        } catch (Exception ex) {

            ex.printStackTrace();
        }
        mConnected = false;
    }

    /**
     * The return value only reflects setValue; the timer ignores it and waits for the write
     * callback instead.
     */
    private boolean sendByteArrayMessage(byte[] chars) {

        boolean isValueSet = false;
        if (mBluetoothLeService != null && mBluetoothLeService.mWriteCharateristic != null) {
            isValueSet = mBluetoothLeService.mWriteCharateristic.setValue(chars);
        }

        if (mBluetoothLeService == null) {
            LogUtils.i("BluetoothLeSender", "sendByteArrayMessage: mBluetoothLeService服务为空了");
        }
        try {
            if (mBluetoothLeService != null) {
                mBluetoothLeService.writeCharacteristic(mBluetoothLeService.mWriteCharateristic);
            }
        } catch (Exception ex) {

            ex.printStackTrace();
        }
        return isValueSet;


    }

    /**
     * 队列发送数据,每包数据20个字节
     */
    public void sendbyteArrayQueue(byte[] bytes) {
        if (!getConnectionState()) {
            return;
        }

        // Splits data into packets of at most 20 bytes, in order: 45 bytes become 20, 20 and 5. An
        // empty array still passes the loop once and queues one zero-length packet. offer returns
        // false once 100000 packets are queued, and that packet is then dropped.
        if (bytes != null) {
            int write_index = 0;
            int package_size = 0;
            byte[] package_buf = null;
            do {
                byte[] temp = new byte[bytes.length - write_index];
                System.arraycopy(bytes, write_index, temp, 0, bytes.length - write_index);
                if (temp.length <= 20) {
                    package_size = temp.length;
                    package_buf = new byte[package_size];
                    System.arraycopy(temp, 0, package_buf, 0, package_size);
                    write_index += package_size;
                } else {
                    package_size = 20;
                    package_buf = new byte[package_size];
                    System.arraycopy(bytes, write_index, package_buf, 0, package_size);
                    write_index += package_size;
                }
                msgQuene.offer(package_buf);
            } while (write_index < bytes.length);
        }
        msgQuene.size();
    }

    public boolean getConnectionState() {
        return mConnected;
    }


    /**
     * mBluetoothLeService stays null until onServiceConnected runs, so a connectToBLE call made
     * before then only logs.
     */
    private BluetoothLeSender(Context context) {
        mContext = context;

        context.registerReceiver(mGattUpdateReceiver,
                makeGattUpdateIntentFilter());
        context.bindService(new Intent(context, BluetoothLeService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
    }


    /**
     * A null list shows a toast and leaves mConnected false; otherwise the service is pointed at
     * currentServiceUUID, sending is enabled and observers get STATE_CONNECTED.
     */
    private void enbleGattServices(List<BluetoothGattService> gattServices) {

        if (gattServices == null) {
            Toast.makeText(mContext, mContext.getString(R.string.none_ble_service), Toast.LENGTH_SHORT).show();
            return;
        }
        if (mBluetoothLeService != null) {
            LogUtils.i(TAG, "gattServices集合大小===" + gattServices.size());
            mConnected = true;

            mBluetoothLeService.setServices(UUID.fromString(BluetoothLeService.currentServiceUUID));
            bleStateChanged(BluetoothLeService.BLEState.STATE_CONNECTED);
        }

    }

    /**
     * GATT服务状态广播的过滤器
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        // Every action handled in mGattUpdateReceiver must be listed here, or it never reaches the
        // receiver.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.weifeng.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.weifeng.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED_FAIL");
        intentFilter.addAction("com.weifeng.bluetooth.le.ACTION_GATT_DISCONNECTING");
        intentFilter.addAction("com.weifeng.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.weifeng.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.weifeng.bluetooth.le.ACTION_GATT_CONNECTING");
        return intentFilter;
    }

    //===========Observable=================
    private List<BLEObserver> list = new ArrayList<BLEObserver>();

    /**
     * ArrayList keeps duplicates, so registering an observer twice makes it notified twice; remove
     * drops one entry.
     */
    @Override
    public void registerObserver(BLEObserver observer) {
        list.add(observer);
    }

    @Override
    public void removeObserver(BLEObserver observer) {
        if (!list.isEmpty()) {
            list.remove(observer);
        }
    }

    @Override
    public void notifyObserver() {
        // Observers run in registration order on the caller's thread, which for broadcast-driven
        // changes is the main thread.
        for (int i = 0; i < list.size(); i++) {
            list.get(i).updateBLEState(mBLEState);
        }
    }

    public void bleStateChanged(BluetoothLeService.BLEState state) {
        mBLEState = state;
        notifyObserver();
    }
}
