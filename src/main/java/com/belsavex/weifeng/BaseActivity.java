/*
 * Abstract base activity that subclasses extend by supplying a layout id; it binds views,
 * registers with the shared activity manager and the BLE connection observer, and undoes both in
 * onDestroy. While visible (onResume to onStop) it is attached to BluetoothLeDatasReceiver, and
 * when a device is connected it subscribes to notifications whose raw bytes go to that receiver.
 * After a successful subscription it waits 200 ms and sends one combined IMU-monitor and
 * camera-model request. A popup shows the current device's name, MAC and serial number and can
 * start a scan that reconnects to the device with the same MAC. It also shows toasts in four
 * styles.
 */
package com.belsavex.weifeng;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.bigkoo.pickerview.view.BasePickerView;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.observer.Observer;
import com.clj.fastble.observer.ObserverManager;
import com.belsavex.weifeng.Interface.ObserverCmd;
import com.belsavex.weifeng.bluetoothle.bean.SingleCamMessage;
import com.belsavex.weifeng.bluetoothle.clibrary.single_tlv_frame;
import com.belsavex.weifeng.bluetoothle.msghandler.BluetoothLeDatasReceiver;
import com.belsavex.weifeng.bluetoothle.msghandler.CameraCmdPack;
import com.belsavex.weifeng.manager.ActivityManager;
import com.belsavex.weifeng.utils.LogUtils;
import com.belsavex.weifeng.utils.UtilsWF;
import com.belsavex.weifeng.widget.BatteryView;
import com.belsavex.weifeng.widget.CustomPopWindow;

import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements Observer, ObserverCmd {

  /**
   * Request code passed to startActivityForResult when initBluetooth sends the user to the
   * location settings screen.
   */
  public static final int REQUEST_CODE_OPEN_GPS = 0x70;
  public static final int SEND_BLE_MSG = 0x15;
  protected Context mContextApp;
  private String mTag;
  /**
   * Shared registry: each activity adds itself in onCreate and removes itself in onDestroy, and
   * exitAllActivity delegates to it.
   */
  private ActivityManager activityManager = ActivityManager.getActivityManager();
  /**
   * The popup currently shown, or null when none is open; showPopWindow dismisses any old one
   * first, and the dismiss listener resets this to null.
   */
  private CustomPopWindow bleConnectPopWindow;
  private BluetoothLeScanner bluetoothLeScanner;
  private BluetoothManager bluetoothManager;
  private boolean isConnect;
  private RelativeLayout camConnecttingRl;
  private ScanCallback mLeScanCallback2;
  /**
   * Subclasses set this to true to keep disconnection events from opening the connection popup.
   */
  protected boolean isHomeActivity = false;
  /**
   * Created on the thread that builds the activity, so posted runnables run there; it is only used
   * for postDelayed, and handleMessage adds nothing to the default.
   */
  private Handler mHandler = new Handler()
  {
    public void handleMessage(Message message) {
      super.handleMessage(message);
      int what = message.what;
    }
  };

  protected BatteryView camGimbalBatteryView;
  private int oldPower = 0;
  Object object = new Object();
  private BluetoothAdapter mBluetoothAdapter;

  /**
   * Layout id that onCreate inflates; setContentView must run before ButterKnife.bind so the bound
   * views exist.
   */
  protected abstract int getLayoutId();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mContextApp = getApplicationContext();
    setContentView(getLayoutId());
    ButterKnife.bind(this);
    LogUtils.i("BaseActivity", this.getClass().getSimpleName());
    activityManager.putActivity(this);
    // Registers for connected/disconnected callbacks; removed again in onDestroy.
    ObserverManager.getInstance().addObserver(this);
  }


  /**
   * Packs two commands, IMU monitor switch set to 1 and camera model inquiry, joins their bytes
   * into one buffer and sends it in a single write.
   */
  protected void requestIMUAndCameraModel() {//发送指令   陀螺仪和相机数据
    CameraCmdPack.Cmd_0b_imu_monitor_msg cmdBImu = new CameraCmdPack.Cmd_0b_imu_monitor_msg(CameraCmdPack.Cmd_0b_imu_monitor_msg.FUNC0_IMU_MONITOR_SWITCH, (byte) 1);
    byte[] byteCombo = SingleCamMessage.combinationByte(cmdBImu.packSelf(), new CameraCmdPack.Cmd_14_camera_msg(CameraCmdPack.Cmd_14_camera_msg.FUNC0_CAMERA_INQUIRY_MODLE).packSelf());
    BleManager.getInstance().sendByteData(byteCombo);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Attaches so onCameraData and onMobileData receive parsed frames while the activity is in the
    // foreground; onStop detaches it.
    BluetoothLeDatasReceiver.getInstance().attach(this);
    // Subscribes again on each resume, but only when the current device is still connected.
    if (BleManager.getInstance().isConnected(BleManager.getInstance().getCurrentConnetedBleDevice())) {
      enableReceiveNotify();
    }
  }

  protected void showPickerDialog() {
    BasePickerView basePickerView = new BasePickerView(this);
    basePickerView.createDialog();
  }

  @Override
  public void disConnected(BleDevice bleDevice) {
    // Reacts only outside the home activity, and only when the event's device key matches the
    // current connected device, so events for other devices are ignored.
    if (!isHomeActivity && bleDevice != null) {
      BleDevice currentDevice = BleManager.getInstance().getCurrentConnetedBleDevice();
      if (currentDevice != null && bleDevice.getKey().equals(currentDevice.getKey())) {
        this.showPopWindow(false);
      }
    }
  }

  @Override
  public void connected(BleDevice bleDevice) {
    // Closes any popup left over from the disconnect, then subscribes to notifications for the new
    // connection.
    if (this.bleConnectPopWindow != null) {
      this.bleConnectPopWindow.dissmiss();
    }

    this.enableReceiveNotify();
  }
  /**
   * Every characteristic change is handed unparsed to the shared BluetoothLeDatasReceiver; a
   * failed subscription is silently ignored.
   */
  public void enableReceiveNotify() {
    BleManager.getInstance().receiveNotify(new BleNotifyCallback() {
      @Override
      public void onNotifySuccess() {
        notifySuccess();
        LogUtils.e("BASE", "onNotifySuccess成功");
        // The IMU/camera request is scheduled only after the subscription succeeded, so replies
        // can arrive through it; it runs 200 ms later on the handler's thread.
        mHandler.postDelayed(new Runnable() {
          @Override
          public void run() {
            requestIMUAndCameraModel();
          }
        }, 200);
      }

      @Override
      public void onCharacteristicChanged(byte[] data) {
        BluetoothLeDatasReceiver.getInstance().receiveData(data);
      }

      @Override
      public void onNotifyFailure(BleException exception) {
      }
    });
  }
  /**
   * Empty hook for subclasses, called before the delayed request is scheduled.
   */
  protected void notifySuccess() {
  }

  public void showToast(String content) {
    this.show(this, content, ToastStyle.TOAST_NORMAL);
  }

  public void showToast(String content, ToastStyle toastStyle) {
    this.show(this, content, toastStyle);
  }

  /**
   * Context must be an Activity to reach its window manager. OK, ERROR and INFO styles use the
   * special layout with a tag icon and no offset; any other style uses the plain layout shifted
   * down by a quarter of the screen height, e.g. a 1920 px tall display gives a y offset of 480.
   */
  private void show(Context context, String content, ToastStyle style) {
    // Created with empty text; the visible text is set on the custom view below.
    Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
    WindowManager windowManager = null;
    View toastView = null;

    try {
      windowManager = ((Activity) context).getWindowManager();
    } catch (Exception e) {
      e.printStackTrace();
    }

    Point outSize = new Point();
    windowManager.getDefaultDisplay().getSize(outSize);

    if (style.equals(ToastStyle.TOAST_OK)) {
      toast.setGravity(Gravity.NO_GRAVITY, 0, 0);
      toastView = this.getLayoutInflater().inflate(R.layout.toast_view_special, null);
      ImageView imageview = toastView.findViewById(R.id.toast_special_tag);
      imageview.setImageDrawable(getDrawable(R.drawable.toast_tag_ok));
    } else if (style.equals(ToastStyle.TOAST_ERROR)) {
      toast.setGravity(Gravity.NO_GRAVITY, 0, 0);
      toastView = this.getLayoutInflater().inflate(R.layout.toast_view_special, null);
      ImageView imageview = toastView.findViewById(R.id.toast_special_tag);
      imageview.setImageDrawable(getDrawable(R.drawable.toast_tag_error));
    } else if (style.equals(ToastStyle.TOAST_INFO)) {
      toast.setGravity(Gravity.NO_GRAVITY, 0, 0);
      toastView = this.getLayoutInflater().inflate(R.layout.toast_view_special, null);
      ImageView imageview = toastView.findViewById(R.id.toast_special_tag);
      imageview.setImageDrawable(getDrawable(R.drawable.toast_tag_info));
    } else {
      toast.setGravity(Gravity.NO_GRAVITY, 0, 1 * outSize.y / 4);
      toastView = this.getLayoutInflater().inflate(R.layout.toast_view, null);
    }

    // Both layouts must contain a TextView with id toastcontent, since the text is always set
    // through it.
    TextView contentTv = toastView.findViewById(R.id.toastcontent);
    contentTv.setText(content);
    toast.setView(toastView);
    toast.show();// 显示Toast
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    activityManager.removeActivity(this);
    ObserverManager.getInstance().deleteObserver(this);
    // Dismissed so the popup does not stay open after its activity is gone; the dismiss listener
    // also cancels any reconnect scan.
    if (this.bleConnectPopWindow != null) {
      this.bleConnectPopWindow.dissmiss();
    }
  }


  /**
   * Opens the popup in the connected or disconnected state depending on the current device's link
   * state; the View argument is not used.
   */
  public void showCamBluetoothInfo(View view) {
    this.showPopWindow(BleManager.getInstance().isConnected(BleManager.getInstance().getCurrentConnetedBleDevice()));
  }

  /**
   * Replaces any open popup. With no current device it only shows a toast. When connected, the
   * reconnect link and connecting indicator are hidden; otherwise the reconnect link is shown.
   */
  private void showPopWindow(boolean isConnected) {
    TextView bluetoothNameTv;
    TextView bluetoothAddressTv;
    View closeBluetoothConnectPopupRel;
    if (this.bleConnectPopWindow != null) {
      this.bleConnectPopWindow.dissmiss();
    }

    BleDevice device = BleManager.getInstance().getCurrentConnetedBleDevice();
    if (device == null) {
      showToast(getString(R.string.not_found_ble_device));
      return;
    }

    View contentView = LayoutInflater.from(this).inflate(R.layout.cam_bluetooth_popwindow, null);
    bluetoothNameTv = contentView.findViewById(R.id.bluetooth_name_tv);
    bluetoothAddressTv = contentView.findViewById(R.id.bluetooth_address);
    closeBluetoothConnectPopupRel = contentView.findViewById(R.id.close_bluetooth_connect_popup_rel);
    TextView reconnectTx = contentView.findViewById(R.id.reconnect_tx);
    RelativeLayout reconnectBlePopupwindowRx = contentView.findViewById(R.id.reconnect_ble_popupwindow);

    camConnecttingRl = contentView.findViewById(R.id.cam_connectting_rl);
    TextView serialNumberTx = contentView.findViewById(R.id.serial_number_tx);
    // Serial number text is read with UtilsWF by the key "current_serila_number".
    serialNumberTx.setText(UtilsWF.getConstantString(BaseActivity.this, "current_serila_number"));
    BleDevice bleDevice = BleManager.getInstance().getCurrentConnetedBleDevice();
    if (bleDevice != null) {
      bluetoothNameTv.setText(bleDevice.getName());
    }
    bluetoothAddressTv.setText(BleManager.getInstance().getCurrentConnetedBleDevice() == null ? "" : BleManager.getInstance().getCurrentConnetedBleDevice().getMac());
    if (isConnected) {
      reconnectTx.setVisibility(View.GONE);
      camConnecttingRl.setVisibility(View.GONE);
    } else {
      reconnectTx.setVisibility(View.VISIBLE);
    }

    View.OnClickListener listener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        switch (view.getId()) {
          case R.id.close_bluetooth_connect_popup_rel:
            bleConnectPopWindow.dissmiss();
            break;
          // Reconnect swaps the link for the connecting indicator and starts a scan; the popup
          // stays open until connection succeeds, the scan ends without a connection, or the user
          // closes it.
          case R.id.reconnect_tx:
            showToast(getString(R.string.please_make_sure_gimbal_is_on));
            camConnecttingRl.setVisibility(View.VISIBLE);
            reconnectTx.setVisibility(View.GONE);
            startScanWithConnect();
            break;
        }
      }
    };

    closeBluetoothConnectPopupRel.setOnClickListener(listener);
    reconnectTx.setOnClickListener(listener);

    // Popup closes on outside touches and is shown centred over the window's decor view.
    this.bleConnectPopWindow = new CustomPopWindow.PopupWindowBuilder(this).setView(contentView).setOutsideTouchable(true).setOnDissmissListener(new PopupWindow.OnDismissListener() {
      @Override
      public void onDismiss() {
        // Stops the reconnect scan when the popup closes, then clears the field so later checks see
        // no open popup.
        BleManager.getInstance().cancelScan();
        bleConnectPopWindow = null;
      }
    }).create().showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
  }
  public void exitAllActivity() {
    activityManager.exit();
  }

  public void startScanWithConnect() {
    // Scanning starts only when every precondition in initBluetooth passes.
    if (!initBluetooth()) return;
    BleManager.getInstance().scan(new BleScanCallback() {
      @Override
      public void onScanStarted(boolean success) {
      }

      @Override
      public void onScanning(BleDevice result) {
        LogUtils.e("BaseActivity", "重新连接，扫描设备地址：" + result.getMac());
        // Only a scan result whose MAC equals the current device's MAC is connected to; other
        // devices are skipped.
        if (result != null && result.getMac().equals(BleManager.getInstance().getCurrentConnetedBleDevice() == null ? "" : BleManager.getInstance().getCurrentConnetedBleDevice().getMac())) {
          BleManager.getInstance().connect(result, new BleGattCallback() {
            @Override
            public void onStartConnect() {
              LogUtils.e("BaseActivity", "重新连接，开始连接");
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
              LogUtils.e("BaseActivity", "重新连接，连接失败");
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
              LogUtils.e("BaseActivity", "重新连接，连接成功");
              // The device becomes current first. After 200 ms, notifications are enabled and all
              // observers, this activity included, get the connected event, whose handler closes
              // popups and subscribes again.
              BleManager.getInstance().setCurrentConnectedDevice(bleDevice, gatt);
              mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                  enableReceiveNotify();
                  ObserverManager.getInstance().notifyObserverConnected(bleDevice);
                }
              }, 200);
              if (bleConnectPopWindow != null) {
                bleConnectPopWindow.dissmiss();
              }
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {

              // Broadcast to every registered activity, which may open the disconnected popup in
              // each one that is not the home activity.
              ObserverManager.getInstance().notifyObserverDisconnected(device);
            }
          });

        }
      }

      @Override
      public void onScanFinished(List<BleDevice> scanResultList) {
        // When the scan ends without a connected current device, an error toast appears and the
        // popup closes, which also cancels the scan through its dismiss listener.
        if (!BleManager.getInstance().isConnected(BleManager.getInstance().getCurrentConnetedBleDevice())) {
          showToast(getString(R.string.connect_failure), ToastStyle.TOAST_ERROR);
          if (bleConnectPopWindow != null) {
            bleConnectPopWindow.dissmiss();
          }
        }

      }
    });
  }
  /**
   * Returns false when no location service is available.
   */
  protected boolean checkGPSIsOpen() {
    LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    return locationManager != null ? locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER) : false;
  }

  /**
   * Returns true only when location permission is granted, GPS is on, BLE is supported, a
   * BluetoothAdapter exists and it is already enabled; each failed check returns false, most with
   * a toast, and GPS off shows a dialog offering the location settings screen.
   */
  public boolean initBluetooth() {
    if (!UtilsWF.requestPermissions(this, android.Manifest.permission.ACCESS_COARSE_LOCATION, getString(R.string.location_permission))) {
      return false;
    }

    if (!checkGPSIsOpen()) {
      new AlertDialog.Builder(this).setTitle(R.string.warm_prompt).setMessage(R.string.gps_open_notification).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
      }).setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          //跳转GPS设置界面
          Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
          startActivityForResult(intent, REQUEST_CODE_OPEN_GPS);
        }
      }).setCancelable(false).show();
      return false;
    }

    //判断是否支持蓝牙
    if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
      showToast(getString(R.string.ble_not_supported), ToastStyle.TOAST_ERROR);
      return false;
    }

    //否取得 BluetoothManager 的引用
    BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
    if (bluetoothManager == null) {
      showToast(getString(R.string.ble_not_supported), ToastStyle.TOAST_ERROR);
      return false;
    }

    //通过 BluetoothManager 取得 BluetoothAdapter 的引用
    BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
    if (bluetoothAdapter == null) {
      showToast(getString(R.string.ble_not_supported), ToastStyle.TOAST_ERROR);
      return false;
    }

    // enable() only starts turning the radio on, so this call reports false and the caller has to
    // try again once Bluetooth is on.
    if (!bluetoothAdapter.isEnabled()) {
      bluetoothAdapter.enable();
      return false;
    }
    bluetoothAdapter.enable();
    return true;
  }

  /**
   * Empty default; subclasses override it to handle camera frames sent while attached.
   */
  @Override
  public void onCameraData(SingleCamMessage message) {
  }

  /**
   * Empty default for mobile-side TLV frames; subclasses override as needed.
   */
  @Override
  public void onMobileData(single_tlv_frame.Single_Tlv_Message_Typedef.ByReference message) {
  }
  @Override
  protected void onStop() {
    super.onStop();
    // Pairs with the attach in onResume, so stopped activities get no frames.
    BluetoothLeDatasReceiver.getInstance().detach(this);
  }

  /**
   * Finishes the activity; the View argument is not used.
   */
  public void imageback(View view) {
    finish();
  }

  /**
   * Chooses the toast layout, icon and position in show.
   */
  public enum ToastStyle {TOAST_NORMAL, TOAST_OK, TOAST_ERROR, TOAST_INFO}
}
