/*
 * Drives the home screen: a paged product gallery with a dot indicator, a help shortcut, and a
 * bottom dialog that finds and connects a BLE gimbal. A list tap connects through BleManager. On
 * success, enableReceiveNotify is called, notifySuccess sends a camera query and then a mobile
 * query, and the reply arriving in onCameraData or onMobileData opens CamMainActivity or
 * ShootActivity. The isEntering flag is shared by the dialog, the GATT callbacks and the reply
 * handlers; it is cleared on failure, disconnect, dismiss or navigation. A six-second delayed
 * disconnect follows each connect unless onStop clears mHandler first.
 */
package com.belsavex.weifeng;

import android.Manifest;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.observer.ObserverManager;
import com.belsavex.weifeng.Interface.ObserverCmd;
import com.belsavex.weifeng.activity.ShootActivity;
import com.belsavex.weifeng.activity.VersionAboutActivity;
import com.belsavex.weifeng.adapter.BluetoothBLEAdapter;
import com.belsavex.weifeng.bluetoothle.bean.SingleCamMessage;
import com.belsavex.weifeng.bluetoothle.clibrary.single_tlv_frame;
import com.belsavex.weifeng.bluetoothle.clibrary.single_tlv_message;
import com.belsavex.weifeng.bluetoothle.msghandler.CameraCmdPack;
import com.belsavex.weifeng.bluetoothle.msghandler.MobileCmdPack;
import com.belsavex.weifeng.cam_module.CamMainActivity;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.DialogPlusBuilder;
import com.orhanobut.dialogplus.ListHolder;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.belsavex.weifeng.fragment.HomeFragment;
import com.belsavex.weifeng.manager.GimbalProductManager;
import com.belsavex.weifeng.utils.LogUtils;
import com.belsavex.weifeng.utils.UtilsWF;
import com.belsavex.weifeng.utils.WFAppPreference;
import com.viewpagerindicator.CirclePageIndicator;
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * <p>描述：欢迎动画界面</p>
 */
public class HomeActivity extends BaseActivity implements ObserverCmd, BaseFragment.OnFragmentInteractionListener {

    private static final String TAG = HomeActivity.class.getSimpleName();
    /**
     * HomeActivity$$ViewBinder.bind fills these four fields, and they must be non-null by
     * onCreate, which uses the pager and indicator directly.
     */
    ViewPager viewPageHome;
    /**
     * Index of the selected page, set in onPageSelected. It starts at 0, so the help click can
     * index productListConfig before any swipe. That array needs at least getCount() entries.
     */
    private int position;
    ImageView homeHelp;
    CirclePageIndicator circleIndicatorHome;
    TextView homeConnectDeviceTx;
    /**
     * The current connect dialog. The close button dismisses it and drops the reference, and
     * showBLEConnectDialog replaces it with a new one.
     */
    private DialogPlus dialogPlus;
    /**
     * Recreated on every dialog open. Scan callbacks and item taps read this instance, so
     * startScan must not run before it exists.
     */
    private BluetoothBLEAdapter blelistadapter;
    /**
     * Picks the header text in onDisConnected: false shows the connect-failure string and true the
     * disconnect string. onDisConnected then sets it true, and only the disConnect runnable clears
     * it.
     */
    private boolean isReceive;
    /**
     * A result for REQUEST_CODE_MAIN_CAM makes onActivityResult disconnect every device.
     */
    private static final int REQUEST_CODE_MAIN_CAM = 0x7B;
    private static final int REQUEST_CODE_SHOOT = 0x7C;
    /**
     * The dialog's dismiss listener reads this and resets it to false. When it is true, dismissing
     * offers a phone-or-camera choice instead of disconnecting.
     */
    boolean connectWi500;

    /**
     * Header views of the connect dialog, null until showBLEConnectDialog first builds it.
     * changeUIState checks only connectLoading before using all three.
     */
    private ImageView connectRefreshImg;
    private TextView connectStateText;
    private AVLoadingIndicatorView connectLoading;

    /**
     * Carries both the delayed back-press reset and the delayed disConnect runnable. onStop
     * removes everything queued on it.
     */
    private MyHandler mHandler = new MyHandler(this);

    /**
     * Static, with a weak reference, so queued messages do not keep a finished activity reachable.
     */
    public static class MyHandler extends Handler {
        private WeakReference<HomeActivity> ref;

        MyHandler(HomeActivity activity) {
            ref = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any message resets the exit flag, but only while the activity is still reachable.
            // exit() sends that message 2000 ms after the first back press.
            HomeActivity activity = ref.get();
            if (activity != null) {
                isExit = false;
            }
        }
    }

    /**
     * Static, so every HomeActivity instance shares it. True means a back press happened within
     * the last two seconds.
     */
    private static boolean isExit = false;


    /**
     * 正在连接中时为true，不接受其他点击
     */
    private volatile boolean isEntering = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        isHomeActivity = true;

        // GuideAdapter stores the type argument 0, but its page methods do not read it.
        GuideAdapter adapter = new GuideAdapter(getSupportFragmentManager(), 0);  //链接Fragment
        viewPageHome.setAdapter(adapter);
        viewPageHome.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                position = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        //链接ViewPager 对应的圆圈
        circleIndicatorHome.setViewPager(viewPageHome);
        // A limit of 1 keeps one page built on each side of the current one.
        viewPageHome.setOffscreenPageLimit(1);//缓存页面数，在屏幕外预加载的页面数

    }

    @Override
    public void onMobileData(single_tlv_frame.Single_Tlv_Message_Typedef.ByReference data) {

        // Only these two message ids are handled; any other id is ignored.
        switch (data.msgid) {
            case 3:

                // Navigation happens only while isEntering is true. Clearing it first means a
                // repeated reply starts nothing further.
                GimbalProductManager.currProtocol = 0;
                if (isEntering) {
                    changeUIState(getString(R.string.connected), View.VISIBLE, View.GONE);
                    if (GimbalProductManager.currProtocol == 0) {//进入连接时判断协议是否为手机云台
                        isEntering = false;
                        // 进入手机拍摄界面
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // runOnUiThread runs this at once if already on the UI thread and
                                // otherwise posts it. The permission request and the activity
                                // start happen in the same run.
                                UtilsWF.requestPermissions(HomeActivity.this, Manifest.permission.CAMERA,
                                        getString(R.string.camera_permission));
                                Intent intent = new Intent(HomeActivity.this, ShootActivity.class);
                                startActivity(intent);
                            }
                        });
                    }
                }
                break;
            case 0x17://handshake
                // Bytes at payload offsets 15 and 16 become the product check bytes. A payload
                // shorter than 17 bytes makes arraycopy throw IndexOutOfBoundsException.
                byte[] bytes = new byte[2];
                System.arraycopy(data.payload, 15, bytes, 0, 2);
                GimbalProductManager.setCheckBytes(bytes);
                break;
        }

    }

    @Override
    public void onCameraData(SingleCamMessage data) {
         
        // Only cmd 0 is cast to Cmd_00_connect_msg. The result of setCheckBytes on productType
        // gates navigation, and productType[1] becomes currProductStyle even when that check
        // fails.
        if(data.cmd== 0){
            CameraCmdPack.Cmd_00_connect_msg msg = (CameraCmdPack.Cmd_00_connect_msg) data;
            boolean isConnectSuccess = GimbalProductManager.setCheckBytes(msg.productType);
            GimbalProductManager.currProductStyle = msg.productType[1];
          if(isConnectSuccess){
              if(isEntering){
                  isEntering = false;
                  // Opened for result so its return reaches onActivityResult, which disconnects
                  // all devices. The saved boolean records that this connect went through.
                  Intent intent = new Intent(HomeActivity.this, CamMainActivity.class);
                  startActivityForResult(intent, REQUEST_CODE_MAIN_CAM);
                  WFAppPreference.saveBoolean(this, "isConnectedWi710_config", true);
              }

          }
        }
    }

    /**
     * Builds one HomeFragment per gallery page, with the page count taken from
     * HomeFragment.getmCount().
     */
    public class GuideAdapter extends FragmentPagerAdapter {
        private int type = 0;  //类型

        public GuideAdapter(FragmentManager fm, int type) {
            super(fm);
            this.type = type;
        }

        @Override
        public Fragment getItem(int position) {
            // ViewPager asks only for positions below getCount(), so the modulo leaves them
            // unchanged; with 3 pages, position 2 gives newInstance(2).
            return HomeFragment.newInstance(position % getCount());
        }

        @Override
        public int getCount() {
            return HomeFragment.getmCount();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }


    /**
     * 先查询Camera是否支持蓝牙配置，再查询是否为手机云台
     */
    private void requestProductStyle() {
        // The camera query goes first, then a 20 ms pause, then the mobile query with address
        // 0x01. SystemClock.sleep blocks whichever thread calls this, and replies come back
        // through onCameraData and onMobileData.
        requestIsCameraGimbal();
        SystemClock.sleep(20);
        requestIsMobileGimbal((byte) 0x01);
    }

    /**
     * 查询是否为相机云台
     */
    private void requestIsCameraGimbal() {
        byte index = 0;
        byte[] bytes = new byte[1];
        bytes[0] = 0x00;
        CameraCmdPack.packMsg(index, bytes);
        // The bytes sent are the packSelf output of a connect message built with index 0 and the
        // USER mode.
        CameraCmdPack.Cmd_00_connect_msg msg = new CameraCmdPack.Cmd_00_connect_msg(index, CameraCmdPack.Cmd_00_connect_msg.UserOrProfessional.USER);
        bytes = msg.packSelf();

        BleManager.getInstance().sendByteData(bytes);
    }

    /**
     * 请求手机或是移动端或是手持是否支持蓝牙连接
     * @param addr
     */
    private void requestIsMobileGimbal(byte addr) {

        // Fills an obtain-info request with the given address, encodes it into a frame and sends
        // it over the current BLE connection.
        single_tlv_frame.Single_Tlv_Message_Typedef.ByReference ref = new single_tlv_frame.Single_Tlv_Message_Typedef.ByReference();
        single_tlv_message.tlv_obtain_info_t.ByReference obtainInfo = new single_tlv_message.tlv_obtain_info_t.ByReference();
        obtainInfo.addr = addr;
        byte[] bytes = MobileCmdPack.Tlv_Obtain_Info_Msg_Encode(ref, obtainInfo);
        BleManager.getInstance().sendByteData(bytes);

    }

    public void onViewClicked(View view) {

        // Dispatches by view id from the two listeners set in HomeActivity$$ViewBinder.
        switch (view.getId()) {
            case R.id.home_connect_device_tx:
                // When initBluetooth returns false, nothing opens here. A later GPS result in
                // onActivityResult can still open the dialog.
                if (!initBluetooth()) {
                    return;
                }
                showBLEConnectDialog();

                break;

            case R.id.home_help:
                Intent intent = new Intent(HomeActivity.this, VersionAboutActivity.class);
                // VersionAboutActivity receives the config value of the page on screen under the
                // key selected_product_config.
                int[] products = getResources().getIntArray(R.array.productListConfig);
                // position comes from onPageSelected, so the product matches the page on screen.
                intent.putExtra("selected_product_config", products[position]);

                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels any running scan and every queued handler message. A pending six-second
        // disConnect is therefore dropped once this activity stops.
        if (BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
            BleManager.getInstance().cancelScan();
        }

        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disconnects all devices, then releases the BleManager singleton that WeiFengApp set up.
        BleManager.getInstance().disconnectAllDevice();
        BleManager.getInstance().destroy();
    }

    /**
     * Posted 6000 ms after each successful connect. It disconnects and clears isReceive and
     * isEntering, so the next disconnect callback shows the connect-failure text.
     */
    Runnable disConnect = new Runnable() {
        @Override
        public void run() {
            BleManager.getInstance().disconnectAllDevice();
            isReceive = false;
            isEntering = false;
        }
    };

    private void startScan() {
        // onScanStarted empties the adapter and shows the searching text with the spinner.
        // onScanFinished judges from the adapter's list, not scanResultList, and reports either
        // nothing found or search finished.
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean scansCall) {
                blelistadapter.clearDevice();
                changeUIState(getString(R.string.search_device), View.GONE, View.VISIBLE);
            }

            @Override
            public void onLeScan(BleDevice bleDevice) {
                super.onLeScan(bleDevice);
            }

            @Override
            public void onScanning(BleDevice result) {
                if (result == null) return;
                // Devices without a name, or whose name contains TH-G3, never reach the list.
                if (result.getName() == null || result.getName().contains("TH-G3")) return;
                blelistadapter.addDevice(result);

            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {

                if (blelistadapter.getDeviceList() == null || blelistadapter.getDeviceList().size() == 0) {
                    changeUIState(getString(R.string.not_found_ble_device), View.VISIBLE, View.GONE);


                } else {
                    if (!isEntering) {//Non-connection results, must not display connection information
                        changeUIState(getString(R.string.search_finished), View.VISIBLE, View.GONE);
                    }
                }
            }
        });
    }

    protected void showBLEConnectDialog() {
        // The new adapter starts with the devices BleManager already reports as connected, before
        // the scan adds more.
        blelistadapter = new BluetoothBLEAdapter(this);
        List<BleDevice> allDevices = BleManager.getInstance().getAllConnectedDevice();

        blelistadapter.addDevice(allDevices);
        OnItemClickListener itemClickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                // A tap during a connect is refused. The flag is set once initBluetooth() passes.
                if (isEntering) {
                    showToast(getString(R.string.ble_in_connectting));
                    LogUtils.e(TAG, "\u6b63\u5728\u8fde\u63a5\u4e2d\uff0c\u4e0d\u63a5\u53d7\u5176\u4ed6\u70b9\u51fb\u4e8b\u4ef6");
                    return;
                }
                if (!initBluetooth()) {
                    return;
                }
                // Any running scan is cancelled before the connect starts.
                isEntering = true;
                if (BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
                    BleManager.getInstance().cancelScan();
                }
                // position is the tapped row, which indexes the same list because the dialog
                // content is backed by blelistadapter.
                BleManager.getInstance()
                        .connect(blelistadapter.getDeviceList().get(position), new BleGattCallback() {
                            @Override
                            public void onStartConnect() {
                                changeUIState(getString(R.string.ble_in_connectting), View.GONE, View.VISIBLE);
                            }

                            @Override
                            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                                changeUIState(getString(R.string.connect_failure), View.VISIBLE, View.GONE);
                                isEntering = false;
                            }

                            @Override
                            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                                // Makes the device current, enables receive notifications and
                                // tells observers, then queues a six-second disConnect. That
                                // disConnect runs unless onStop clears mHandler first, as happens
                                // when a reply opens another activity.
                                BleManager.getInstance().setCurrentConnectedDevice(bleDevice, gatt);
                                enableReceiveNotify();
                                ObserverManager.getInstance().notifyObserverConnected(bleDevice);
                                //延时自动断开
                                mHandler.postDelayed(disConnect, 6000);
                            }

                            @Override
                            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                                isEntering = false;
                                // isEntering is cleared before the text changes, so a tap right
                                // after the disconnect is accepted.
                                changeUIState(isReceive ? getString(R.string.disconnect) : getString(R.string.connect_failure), View.VISIBLE, View.GONE);
                                isReceive = true;
                                ObserverManager.getInstance().notifyObserverDisconnected(device);

                            }
                        });
            }

        };
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View view) {

                switch (view.getId()) {
                    case R.id.bluetooth_connect_refresh:
                        if (!initBluetooth()) {
                            return;
                        }
                        // Refresh drops all connections, rebuilds the list from what BleManager
                        // still reports connected, then rescans. onScanStarted clears the list
                        // again when the scan begins.
                        BleManager.getInstance().disconnectAllDevice();

                        blelistadapter.clearDevice();
                        //添加已连接设备
                        List<BleDevice> allDevices = BleManager.getInstance().getAllConnectedDevice();
                        blelistadapter.addDevice(allDevices);
                        startScan();
                        break;
                    case R.id.close_bluetooth_dialog:
                        // Nulling the reference after dismissing keeps a second close tap from
                        // dismissing again.
                        if (dialogPlus != null) {
                            dialogPlus.dismiss();
                            dialogPlus = null;
                        }
                        break;
                    case R.id.direct_enter_mobile_camera:
                        // ShootActivity opens only when both permission calls return true. The
                        // storage request is made only after the camera request returns true.
                        if (UtilsWF.requestPermissions(HomeActivity.this, Manifest.permission.CAMERA, getString(R.string.camera_permission))) {
                            if (UtilsWF.requestPermissions(HomeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.sd_card_permission))) {
                                Intent intent = new Intent(HomeActivity.this, ShootActivity.class);
                                startActivity(intent);
                            }
                        }

                        break;
                }
            }
        };
        OnDismissListener dismissListener = new OnDismissListener() {
            @Override
            public void onDismiss(DialogPlus dialog) {
                // Dismissing always ends the connecting state and any running scan, whichever
                // branch follows.
                isEntering = false;
                if (BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
                    BleManager.getInstance().cancelScan();
                }
                if (connectWi500) {//After the connection or not, the product identification is displayed
                    final DialogPlus dialogSelect = DialogPlus.newDialog(HomeActivity.this)
                            .setContentHolder(new ViewHolder(R.layout.select_phone_or_camera))
                            .setMargin(UtilsWF.dip2px(HomeActivity.this, 50), 0, UtilsWF.dip2px(HomeActivity.this, 50), 0)
                            .setGravity(Gravity.CENTER)
                            .setCancelable(true)
                            .create();
                    // Both choices start their activity and then dismiss the selection dialog. The
                    // camera choice uses REQUEST_CODE_MAIN_CAM, so its return disconnects the
                    // devices.
                    TextView phoneText = dialogSelect.getHolderView().findViewById(R.id.phone_tx);

                    phoneText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(HomeActivity.this, ShootActivity.class);
                            startActivity(intent);
                            dialogSelect.dismiss();
                        }
                    });
                    TextView cameraText = dialogSelect.getHolderView().findViewById(R.id.camera_tx);
                    cameraText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(HomeActivity.this, CamMainActivity.class);
                            startActivityForResult(intent, REQUEST_CODE_MAIN_CAM);
                            dialogSelect.dismiss();
                        }
                    });

                    dialogSelect.show();


                } else {//Non-connection, disconnect
                    // Without the phone-or-camera choice, closing the dialog drops every
                    // connection.
                    BleManager.getInstance().disconnectAllDevice();
                }
                connectWi500 = false;

            }
        };
        DialogPlusBuilder dialogPlusBuilder = DialogPlus.newDialog(this);
        // The list content uses blelistadapter, so the rows and the onItemClick positions index
        // the same list. The content area is 300 dp tall.
        dialogPlusBuilder.setHeader(R.layout.bluetooth_connect_header_layout)
                .setOnClickListener(clickListener)
                .setOnItemClickListener(itemClickListener)
                .setContentHeight(UtilsWF.dip2px(this, 300))
                .setCancelable(true)
                .setGravity(Gravity.BOTTOM)
                .setContentHolder(new ListHolder())
                .setAdapter(blelistadapter)
                .setOnDismissListener(dismissListener)
                .setContentBackgroundResource(R.color.white);
        dialogPlus = dialogPlusBuilder.create();
        // The header views are looked up after create(), so changeUIState can update them from
        // scan and connect callbacks.
        View headerView = dialogPlus.getHeaderView();
        connectLoading = headerView.findViewById(R.id.bluetooth_connect_loading);
        connectStateText = headerView.findViewById(R.id.connect_state_text);
        connectRefreshImg = headerView.findViewById(R.id.bluetooth_connect_refresh);

        // The scan starts right after the dialog shows, so its first status lands in the header
        // just looked up.
        dialogPlus.show();

        //重新搜索
        startScan();

    }

    /**
     * 通知开启成功后查询产品类型
     */
    @Override
    protected void notifySuccess() {
        super.notifySuccess();
        requestProductStyle();

    }

    /**
     * 修改连接时界面状态
     *
     * @param state
     * @param visibility
     */
    private void changeUIState(String state, int visibility, int loadingVisibility) {
        // Does nothing until the dialog header exists. visibility applies to the refresh icon and
        // loadingVisibility to the spinner; for example, the searching state passes GONE and
        // VISIBLE to hide refresh and show the spinner.
        if (connectLoading != null) {
            connectStateText.setText(state);
            connectRefreshImg.setVisibility(visibility);
            connectLoading.setVisibility(loadingVisibility);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the GPS request reopens the connect dialog only if checkGPSIsOpen now
        // returns true.
        if (requestCode == REQUEST_CODE_OPEN_GPS && checkGPSIsOpen()) {
            showBLEConnectDialog();
        }
        // Coming back from CamMainActivity, whether opened after a reply or from the selection
        // dialog, drops every BLE connection.
        if (requestCode == REQUEST_CODE_MAIN_CAM) {
            BleManager.getInstance().disconnectAllDevice();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to exit() and returns false without calling super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exit() {

        // The first press sets the flag, shows a toast and queues the reset for 2000 ms later. A
        // second press within that window finishes the activity and ends the process with
        // System.exit(0).
        if (!isExit) {
            isExit = true;
            showToast(getString(R.string.press_again_to_exit));

            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            finish();
            System.exit(0);
        }
    }
}
