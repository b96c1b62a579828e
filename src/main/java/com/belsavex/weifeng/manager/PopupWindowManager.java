/*
 * Builds and shows two popups over the shooting screen. The first is a camera-parameter panel
 * whose sliders and HDR checkbox push values into the camera container. The second is a Bluetooth
 * panel that either shows the connected BLE device or scans for nearby ones and connects to the
 * one the user taps. Slider positions and the scene mode are kept in instance fields, so reopening
 * the camera panel restores the last choices. Scanning always goes through resetDeviceListAndScan,
 * which creates the list adapter before the scan callbacks start writing into it. A
 * reflection-based helper returns the first bonded device that reports itself connected.
 */
package com.belsavex.weifeng.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.observer.ObserverManager;
import com.belsavex.weifeng.BaseActivity;
import com.belsavex.weifeng.R;
import com.belsavex.weifeng.activity.ShootActivity;
import com.belsavex.weifeng.adapter.BluetoothBLEAdapter;
import com.belsavex.weifeng.bluetoothle.bean.BleDeviceInfo;
import com.belsavex.weifeng.utils.DisplayUtils;
import com.belsavex.weifeng.utils.LogUtils;
import com.belsavex.weifeng.utils.UtilsWF;
import com.belsavex.weifeng.widget.RotateImageView;
import com.geekwfcamera.camera.view.CameraContainer;
import com.geekwfcamera.camera.view.CameraView;
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PopupWindowManager {

    /**
     * Typed as ShootActivity because both popups read and write that activity's own fields, such
     * as its handler, indicators, orientation and Bluetooth helpers.
     */
    private final ShootActivity shootActivity;
    public static final String TAG = "PopupWindowManager";
    private final CameraContainer cameraContainer;
    private final RelativeLayout mCameraParent;
    public PopupWindow blePopupwindow;
    public View cameraParamPopwindow;
    public TextView mBluetoothName;
    /**
     * These fields hold slider thumb positions, not camera values. Each listener writes its field,
     * so the next call to showCameraParamSettings opens with the same positions. Exposure 6 is the
     * middle of its 0..12 range, and shutter and ISO 3 are the middle of 0..6.
     */
    public int exposure_defaultInt=6;
    public int shutterSpe_defaultInt=3;
    public int whiteBal_defaultInt=0;
    public int iso_defaultInt=3;
    public int focusDis_defaultInt=0;
    /**
     * Index into the list returned by getSupportedColorEffects, so it stays meaningful only while
     * that list keeps the same order and at least this many entries.
     */
    public int native_filterInt=0;
    /**
     * Stays null until the HDR checkbox is first toggled. When the panel is rebuilt, only the
     * value "hdr" pre-checks the box.
     */
    private String sceneMode;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeScanner bluetoothLeScanner;
    private ScanCallback mLeScanCallback2;
    private BluetoothBLEAdapter blelistadapter;

    /**
     * Static, so every instance of this class shares the one list that findDeviceInfo searches by
     * device address.
     */
    public static List<BleDeviceInfo> mListDevices;

    private List<ScanFilter> scanFilters = new ArrayList<>();

    public PopupWindowManager(BaseActivity shootActivity, CameraContainer cameraContainer, RelativeLayout mCameraParent) {
        // The constructor accepts a BaseActivity but casts it here, so passing any other activity
        // type throws ClassCastException at construction rather than later.
        this.shootActivity = (ShootActivity) shootActivity;
        this.cameraContainer = cameraContainer;
        this.mCameraParent = mCameraParent;
    }

    /**
     * Inflates a new panel on every call, so views and listeners are never reused between
     * openings; only the fields above carry state across. The passed image is checked while the
     * popup is open and unchecked by the dismiss listener.
     */
    public void showCameraParamSettings(final RotateImageView cameraCameraParamImg) {
        // Resets the activity's stored orientation to -1, the same first step showBluetoothConnect
        // takes before opening its popup.
        shootActivity.mOldOrientation = -1;
        cameraParamPopwindow = LayoutInflater.from(shootActivity).inflate(R.layout.camera_param_setting, null);
        final View cameraSettingHeader = cameraParamPopwindow.findViewById(R.id.camera_setting_header);
        final View bottomItem = cameraParamPopwindow.findViewById(R.id.camera_setting_bottom_item);
        final View closeSettingsView = cameraParamPopwindow.findViewById(R.id.close_camera_settings);

        //滤镜
        final View filterView = cameraParamPopwindow.findViewById(R.id.camera_native_filter);

        final SeekBar filterSeekBar = filterView.findViewById(R.id.filter_seekbar);
        final TextView filterNameTv = filterView.findViewById(R.id.filter_name_text);



        // When the camera reports no color effects (null or an empty list), the filter row is
        // hidden and its slider gets no change listener. The touch listener attached further down
        // still targets it.
        final List<String> supportedColorEffects = cameraContainer.getSupportedColorEffects();
        if (supportedColorEffects!=null && supportedColorEffects.size()>0){

            for (int i = 0; i < supportedColorEffects.size(); i++) {
                LogUtils.e(TAG,"===滤镜=="+supportedColorEffects.get(i));
            }
            // The max is size minus one so each thumb position maps to one list index. With three
            // effects, positions 0, 1 and 2 select items 0, 1 and 2.
            filterSeekBar.setMax(supportedColorEffects.size() - 1);
            filterSeekBar.setProgress(native_filterInt);
            // The label shows the translated name of the saved filter, so native_filterInt must be
            // a valid index into the current list or get throws.
            filterNameTv.setText(UtilsWF.translateFilterName(shootActivity, supportedColorEffects.get(native_filterInt)));
            filterSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override

                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    // The position is saved before the effect is applied, so it is kept even if
                    // setColorEffect fails.
                    native_filterInt=progress;
                    if (supportedColorEffects.size() > 0) {
                        // Because of setMax above, progress runs from 0 to size-1, so this get
                        // stays in range.
                        String colorEffect = supportedColorEffects.get(progress);

                        cameraContainer.setColorEffect(colorEffect);

                        filterNameTv.setText(UtilsWF.translateFilterName(shootActivity, colorEffect));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }else {
            filterView.setVisibility(View.GONE);
        }


        //曝光补偿
        final View exposureComp = cameraParamPopwindow.findViewById(R.id.exposure_compensation);
        final SeekBar seekBarExposure = exposureComp.findViewById(R.id.camera_setting_seekbar_text);
        // Thirteen positions, 0..12. The raw position is passed to setExposureValue, so any
        // mapping to a real compensation step is left to the container.
        seekBarExposure.setMax(12);
        seekBarExposure.setProgress(exposure_defaultInt);
        seekBarExposure.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                LogUtils.e(TAG,"onProgressChanged:曝光补偿== "+progress);
                exposure_defaultInt=progress;
                // Called on every change, including changes made by setProgress during a reset, so
                // the camera follows the slider both ways.
                cameraContainer.setExposureValue(progress);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        //        快门速度
        View shutterSpeedItem = cameraParamPopwindow.findViewById(R.id.shutter_speed);
        final SeekBar shutterSpeedSeekBar = shutterSpeedItem.findViewById(R.id.camera_setting_seekbar_text);
        shutterSpeedSeekBar.setThumb(shootActivity.getResources().getDrawable(R.drawable.camera_setting_shutter_speed));
        shutterSpeedSeekBar.setThumbOffset(0);
        TextView shutterSpeedTV = shutterSpeedItem.findViewById(R.id.text_camera_item_text);
        shutterSpeedTV.setText(R.string.shutter_speed);
        // Seven positions, 0..6. Moving this slider only records the position in
        // shutterSpe_defaultInt; nothing is sent to the camera from this method.
        shutterSpeedSeekBar.setMax(6);
        shutterSpeedSeekBar.setProgress(shutterSpe_defaultInt);
        shutterSpeedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                LogUtils.e(TAG,"onProgressChanged:快门速度== "+progress);
                shutterSpe_defaultInt=progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        //        白平衡相机参数
        final View whiteBalanceC = cameraParamPopwindow.findViewById(R.id.white_balance_camera);
        final SeekBar seekBarWhiteBalance = whiteBalanceC.findViewById(R.id.camera_setting_seekbar_img);
        // Five positions, 0..4, passed straight to setWhiteBalance.
        seekBarWhiteBalance.setMax(4);
        seekBarWhiteBalance.setProgress(whiteBal_defaultInt);
        seekBarWhiteBalance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                LogUtils.e(TAG,"onProgressChanged:白平衡== "+progress);
                whiteBal_defaultInt=progress;

                final boolean isSuc = cameraContainer.setWhiteBalance(progress, true);
                // On a false return, the toast is shown but the slider and the saved field keep
                // the new position.
                if (!isSuc) {
                    shootActivity.showToast(shootActivity.getString(R.string.not_support_this_phone), BaseActivity.ToastStyle.TOAST_ERROR);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        //        ISO
        View ISO = cameraParamPopwindow.findViewById(R.id.iso_camera_setting);
        final SeekBar seekBarISOText = ISO.findViewById(R.id.camera_setting_seekbar_text);
        seekBarISOText.setThumb(shootActivity.getResources().getDrawable(R.drawable.camera_setting_iso));
        seekBarISOText.setThumbOffset(0);
        TextView ISOText = ISO.findViewById(R.id.text_camera_item_text);
        ISOText.setText("ISO");
        // Seven positions like the shutter slider. The raw position goes to setIsoValue with true
        // as the second argument, and the return value is ignored.
        seekBarISOText.setMax(6);
        seekBarISOText.setProgress(iso_defaultInt);
        seekBarISOText.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                LogUtils.e(TAG,"onProgressChanged:ISO== "+progress);
                iso_defaultInt=progress;
                cameraContainer.setIsoValue(progress,true);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }


            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        //焦距
        final View focusDistanceItem = cameraParamPopwindow.findViewById(R.id.focus_distance);
        final SeekBar seekbarFocusDistance = focusDistanceItem.findViewById(R.id.camera_setting_seekbar_img);
        seekbarFocusDistance.setThumb(shootActivity.getResources().getDrawable(R.drawable.camera_setting_focus_distance));
        seekbarFocusDistance.setThumbOffset(0);
        TextView focus = focusDistanceItem.findViewById(R.id.text_camera_item_img);
        focus.setText(R.string.focal_distance);
        // The focal slider mirrors the camera zoom. Its range is 0..getMaxZoom(), and its start
        // position is read from the camera each time the panel opens, which overwrites the saved
        // field.
        seekbarFocusDistance.setMax(cameraContainer.getMaxZoom());

        focusDis_defaultInt=cameraContainer.getZoom();

        seekbarFocusDistance.setProgress(focusDis_defaultInt);
        // Zoom changes reported by the camera view move the slider. Moving it fires
        // onProgressChanged, which calls setZoom with the same value. The inequality test skips
        // the update when the reported value equals the last stored position.
        cameraContainer.setZoomChangeListener(new CameraView.ZoomChangeListener() {
            @Override
            public void changeSeek(int progress) {
                if (progress != focusDis_defaultInt){
                    seekbarFocusDistance.setProgress(progress);
                }
            }
        });
        seekbarFocusDistance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                LogUtils.e(TAG,"onProgressChanged:焦距== "+progress);
                // The range check keeps setZoom within 0..max. The saved field is updated whether
                // or not the zoom was applied.
                if (progress >= 0 && progress <= cameraContainer.getMaxZoom()) {
                    cameraContainer.setZoom(progress);
                }
                focusDis_defaultInt=progress;
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        //其他
        final View other_param_settings = cameraParamPopwindow.findViewById(R.id.other_param_settings);
        final CheckBox hdrCheckbox = cameraParamPopwindow.findViewById(R.id.camera_param_hdr_cb);
        // Null-safe comparison: before the checkbox has ever been toggled, sceneMode is null and
        // the box starts unchecked.
        if (sceneMode!=null && sceneMode.equals("hdr")){

            hdrCheckbox.setChecked(true);
        }
        hdrCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The mode starts as auto and switches to hdr only when checked. If setHDRmode
                // returns false, the setChecked(false) call below re-enters this listener with
                // isChecked false, which calls setHDRmode("auto") before control returns here to
                // set auto again and show the error toast.
                sceneMode="auto";
                if (isChecked){
                    sceneMode="hdr";
                    boolean isSuc = cameraContainer.setHDRmode(sceneMode);
                    if (!isSuc){
                        hdrCheckbox.setChecked(false);
                        sceneMode="auto";
                        shootActivity.showToast(shootActivity.getString(R.string.not_support_HDR), BaseActivity.ToastStyle.TOAST_ERROR);
                    }else {
                        // On success an information toast is shown instead, and sceneMode stays
                        // "hdr" for the next opening.
                        shootActivity.showToast(shootActivity.getString(R.string.open_hdr_will_waste_more_time), BaseActivity.ToastStyle.TOAST_INFO);
                    }
                }else {
                    sceneMode="auto";
                    cameraContainer.setHDRmode(sceneMode);
                }

            }
        });

        // While a slider is dragged, the other rows plus the header and bottom bar become
        // INVISIBLE rather than GONE, so the layout keeps its size and the dragged slider does not
        // jump. They are restored on ACTION_UP or ACTION_CANCEL. Each listener names its own rows
        // explicitly, so a new row must be added to every listener if it should hide.
        filterSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        exposureComp.setVisibility(View.INVISIBLE);
                        cameraSettingHeader.setVisibility(View.INVISIBLE);
                        whiteBalanceC.setVisibility(View.INVISIBLE);
                        focusDistanceItem.setVisibility(View.INVISIBLE);
                        bottomItem.setVisibility(View.INVISIBLE);
                        break;

                    case MotionEvent.ACTION_MOVE:

                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        exposureComp.setVisibility(View.VISIBLE);
                        cameraSettingHeader.setVisibility(View.VISIBLE);
                        whiteBalanceC.setVisibility(View.VISIBLE);
                        focusDistanceItem.setVisibility(View.VISIBLE);
                        bottomItem.setVisibility(View.VISIBLE);

                        break;
                }
                // Returning false leaves the event unconsumed, so the SeekBar still receives it
                // and moves its thumb.
                return false;
            }
        });
        // The exposure slider hides the filter, white balance and focal rows plus the header and
        // bottom bar.
        seekBarExposure.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        filterView.setVisibility(View.INVISIBLE);
                        cameraSettingHeader.setVisibility(View.INVISIBLE);
                        whiteBalanceC.setVisibility(View.INVISIBLE);
                        focusDistanceItem.setVisibility(View.INVISIBLE);
                        bottomItem.setVisibility(View.INVISIBLE);
                        break;

                    case MotionEvent.ACTION_MOVE:

                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        filterView.setVisibility(View.VISIBLE);
                        cameraSettingHeader.setVisibility(View.VISIBLE);
                        whiteBalanceC.setVisibility(View.VISIBLE);
                        focusDistanceItem.setVisibility(View.VISIBLE);
                        bottomItem.setVisibility(View.VISIBLE);

                        break;
                }
                return false;
            }
        });
        // The shutter slider hides both the exposure row and its slider, along with the filter,
        // white balance and focal rows, the header and the bottom bar.
        shutterSpeedSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        filterView.setVisibility(View.INVISIBLE);
                        exposureComp.setVisibility(View.INVISIBLE);
                        cameraSettingHeader.setVisibility(View.INVISIBLE);
                        seekBarExposure.setVisibility(View.INVISIBLE);
                        whiteBalanceC.setVisibility(View.INVISIBLE);
                        focusDistanceItem.setVisibility(View.INVISIBLE);
                        bottomItem.setVisibility(View.INVISIBLE);
                        break;

                    case MotionEvent.ACTION_MOVE:

                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        filterView.setVisibility(View.VISIBLE);
                        exposureComp.setVisibility(View.VISIBLE);
                        cameraSettingHeader.setVisibility(View.VISIBLE);
                        seekBarExposure.setVisibility(View.VISIBLE);
                        whiteBalanceC.setVisibility(View.VISIBLE);
                        focusDistanceItem.setVisibility(View.VISIBLE);
                        bottomItem.setVisibility(View.VISIBLE);

                        break;
                }

                return false; // 没有处理触摸信息，消息继续传递
            }
        });
        // The white-balance slider hides every listed row except its own.
        seekBarWhiteBalance.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        filterView.setVisibility(View.INVISIBLE);
                        exposureComp.setVisibility(View.INVISIBLE);
                        cameraSettingHeader.setVisibility(View.INVISIBLE);
                        seekBarExposure.setVisibility(View.INVISIBLE);
                        focusDistanceItem.setVisibility(View.INVISIBLE);
                        bottomItem.setVisibility(View.INVISIBLE);
                        break;

                    case MotionEvent.ACTION_MOVE:

                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        filterView.setVisibility(View.VISIBLE);
                        exposureComp.setVisibility(View.VISIBLE);
                        cameraSettingHeader.setVisibility(View.VISIBLE);
                        seekBarExposure.setVisibility(View.VISIBLE);
                        focusDistanceItem.setVisibility(View.VISIBLE);
                        bottomItem.setVisibility(View.VISIBLE);

                        break;
                }

                return false; // 没有处理触摸信息，消息继续传递
            }
        });

        // The ISO slider hides the same set as the shutter slider.
        seekBarISOText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:

                        filterView.setVisibility(View.INVISIBLE);
                        exposureComp.setVisibility(View.INVISIBLE);
                        cameraSettingHeader.setVisibility(View.INVISIBLE);
                        seekBarExposure.setVisibility(View.INVISIBLE);
                        whiteBalanceC.setVisibility(View.INVISIBLE);
                        focusDistanceItem.setVisibility(View.INVISIBLE);
                        bottomItem.setVisibility(View.INVISIBLE);
                        break;

                    case MotionEvent.ACTION_MOVE:

                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        filterView.setVisibility(View.VISIBLE);
                        exposureComp.setVisibility(View.VISIBLE);
                        cameraSettingHeader.setVisibility(View.VISIBLE);
                        seekBarExposure.setVisibility(View.VISIBLE);
                        whiteBalanceC.setVisibility(View.VISIBLE);
                        focusDistanceItem.setVisibility(View.VISIBLE);
                        bottomItem.setVisibility(View.VISIBLE);

                        break;
                }

                return false; // 没有处理触摸信息，消息继续传递
            }
        });
        // The focal slider hides every listed row except its own focal row.
        seekbarFocusDistance.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:

                        filterView.setVisibility(View.INVISIBLE);
                        exposureComp.setVisibility(View.INVISIBLE);
                        cameraSettingHeader.setVisibility(View.INVISIBLE);
                        seekBarExposure.setVisibility(View.INVISIBLE);
                        whiteBalanceC.setVisibility(View.INVISIBLE);
                        bottomItem.setVisibility(View.INVISIBLE);
                        break;

                    case MotionEvent.ACTION_MOVE:

                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        filterView.setVisibility(View.VISIBLE);
                        exposureComp.setVisibility(View.VISIBLE);
                        cameraSettingHeader.setVisibility(View.VISIBLE);
                        seekBarExposure.setVisibility(View.VISIBLE);
                        whiteBalanceC.setVisibility(View.VISIBLE);
                        bottomItem.setVisibility(View.VISIBLE);

                        break;
                }

                return false; // 没有处理触摸信息，消息继续传递
            }
        });

//        焦距，四种图片
        ImageView imageViewMountain = focusDistanceItem.findViewById(R.id.c_item_img1);
        ImageView imageViewHouse = focusDistanceItem.findViewById(R.id.c_item_img2);
        ImageView imageViewPerson = focusDistanceItem.findViewById(R.id.c_item_img3);
        ImageView imageViewSnow = focusDistanceItem.findViewById(R.id.c_item_img4);

        imageViewMountain.setImageDrawable(shootActivity.getResources().getDrawable(R.drawable.c_focus_distance_mountain_4));
        imageViewHouse.setImageDrawable(shootActivity.getResources().getDrawable(R.drawable.c_focus_distance_house_3));
        imageViewPerson.setImageDrawable(shootActivity.getResources().getDrawable(R.drawable.c_focus_distance_person_2));
        imageViewSnow.setImageDrawable(shootActivity.getResources().getDrawable(R.drawable.c_focus_distance_snow_1));
//        恢复默认值
        View reset_default_settings = cameraParamPopwindow.findViewById(R.id.reset_default_settings);




        int width = DisplayUtils.dp2px(shootActivity, 80.0F);
        // Vertical offset from the top of the parent, in pixels, converted from 45dp. The popup is
        // shown at popOffset+1.
        int popOffset = DisplayUtils.dp2px(shootActivity, 45.0F);

        // Created non-focusable, then made focusable and outside-touchable below. The background
        // drawable is set because PopupWindow needs one before outside touches can dismiss it on
        // older platform versions.
        final PopupWindow cameraParamSettings = new PopupWindow(cameraParamPopwindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);

        cameraParamSettings.setBackgroundDrawable(new BitmapDrawable());
        cameraParamSettings.setOutsideTouchable(true);
        cameraParamSettings.setFocusable(true);
        cameraParamSettings.setAnimationStyle(R.style.animationbottom_enterexit);
        cameraParamSettings.update();

        // Placed at x 0 with full width, from the offset down, with no gravity, so the coordinates
        // are absolute within mCameraParent's window.
        cameraParamSettings.showAtLocation(mCameraParent, Gravity.NO_GRAVITY, 0,popOffset+1);

        // One listener serves both buttons by switching on the view id.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.close_camera_settings:

                        cameraParamSettings.dismiss();
                        break;
                    case R.id.reset_default_settings:
                        // The reset writes the defaults into the fields and then calls setProgress
                        // on each slider. Any slider whose position actually changes fires its
                        // onProgressChanged, which pushes the value to the camera. The filter and
                        // HDR mode are not reset, and the focal slider goes to 0.
                        exposure_defaultInt=6;
                        shutterSpe_defaultInt=3;
                        whiteBal_defaultInt=0;
                        iso_defaultInt=3;
                        focusDis_defaultInt=0;
                        seekBarExposure.setProgress(exposure_defaultInt);
                        shutterSpeedSeekBar.setProgress(shutterSpe_defaultInt);
                        seekBarWhiteBalance.setProgress(whiteBal_defaultInt);
                        seekBarISOText.setProgress(iso_defaultInt);
                        seekbarFocusDistance.setProgress(focusDis_defaultInt);

                        break;
                }
            }
        };
        closeSettingsView.setOnClickListener(onClickListener);
        reset_default_settings.setOnClickListener(onClickListener);

        // Checked only after the popup is shown, and unchecked in onDismiss, so the icon reflects
        // whether the panel is open.
        cameraCameraParamImg.setChecked(true);
        cameraParamSettings.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                cameraCameraParamImg.setChecked(false);
            }
        });



    }


    /**
     * Returns null and shows nothing when initBluetooth fails; otherwise it returns the popup's
     * content view. With isConnect true it shows the current device's name and MAC and a
     * disconnect button. Otherwise it lists scanned devices and connects to the one tapped. The
     * popup window is also stored in blePopupwindow.
     */
    public View showBluetoothConnect(boolean isConnect) {

        if (!shootActivity.initBluetooth()) {
            return null;
        }

        shootActivity.mOldOrientation = -1;
        LayoutInflater layoutInflater = LayoutInflater.from(shootActivity);
        View contentView = layoutInflater.inflate(
                R.layout.bluetooth_connect_poplayout, null);

        final View connectWithBlelist_View = contentView.findViewById(R.id.connect_with_blelist);
        final View disconenctBLE_View = contentView.findViewById(R.id.disconnect_ble_popupwindow);

        final View show_disconnect_info_View = contentView.findViewById(R.id.show_disconnect_info);
        View close_bluetooth_connect_popup_rel = contentView.findViewById(R.id.close_bluetooth_connect_popup_rel);
        View textView_search = contentView.findViewById(R.id.textView_search);
        AVLoadingIndicatorView mLoadingSearch = contentView.findViewById(R.id.loading_search_ble);
        // The loading indicator and search text are shown in both modes, because this happens
        // before the isConnect branch.
        mLoadingSearch.show();
        textView_search.setVisibility(View.VISIBLE);
        ListView bluetooth_connect_list_lv = contentView.findViewById(R.id.bluetooth_connect_list_lv);

        // Square popup, two thirds of point.x on each side. With point.x 1080 it is 720 by 720,
        // shown at x 180 and y point.y/4.
        blePopupwindow = new PopupWindow(contentView,  shootActivity.point.x * 2 / 3, shootActivity.point.x * 2 / 3, false);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // Disconnect drops every device held by BleManager, not just the one shown,
                    // then closes the popup.
                    case R.id.disconnect_ble_popupwindow:
                        BleManager.getInstance().disconnectAllDevice();
                        if (blePopupwindow != null) {
                            blePopupwindow.dismiss();
                        }
                        break;
                    case R.id.close_bluetooth_connect_popup_rel:
                        if (blePopupwindow != null) {
                            blePopupwindow.dismiss();
                        }
                        break;
                }

            }
        };
        disconenctBLE_View.setOnClickListener(listener);
        close_bluetooth_connect_popup_rel.setOnClickListener(listener);

        if (isConnect) {//如果已经连接
            // In connected mode a parameter request with arguments 1 and 10 is sent through the
            // activity's wfParameters before the device details are filled in.
            shootActivity.wfParameters.sendStringParameterRequest(1, 10);
            show_disconnect_info_View.setVisibility(View.VISIBLE);
            connectWithBlelist_View.setVisibility(View.GONE);
            TextView bluetoothAddressTv = contentView.findViewById(R.id.bluetooth_address);
            // getCurrentConnetedBleDevice is checked for null before each use, so the address and
            // name labels fall back to an empty string.
            bluetoothAddressTv.setText(BleManager.getInstance().getCurrentConnetedBleDevice() == null ? "" : BleManager.getInstance().getCurrentConnetedBleDevice().getMac());
            // Kept in a public field, unlike the address label, so code outside this method can
            // reach the name label after the popup is shown.
            mBluetoothName = contentView.findViewById(R.id.bluetooth_name_tv);
            mBluetoothName.setText(BleManager.getInstance().getCurrentConnetedBleDevice() == null ? "" : BleManager.getInstance().getCurrentConnetedBleDevice().getName());
        } else {
            show_disconnect_info_View.setVisibility(View.GONE);
            connectWithBlelist_View.setVisibility(View.VISIBLE);
            // Must run before setAdapter, because it creates the new adapter that both the list
            // and the item click handler read.
            resetDeviceListAndScan();
            bluetooth_connect_list_lv.setAdapter(blelistadapter);
            // The empty view is inserted at index 1 of the list's parent, and setEmptyView then
            // shows it in place of the list while the adapter has no devices.
            View emptyView = layoutInflater.inflate(R.layout.listview_empty, null);
            ((ViewGroup) bluetooth_connect_list_lv.getParent()).addView(emptyView, 1);
            bluetooth_connect_list_lv.setEmptyView(emptyView);
            bluetooth_connect_list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Bluetooth is checked again on each tap, since it may have been turned off
                    // after the popup opened.
                    if (!shootActivity.initBluetooth()) {
                        return;
                    }
                    // position indexes the adapter's device list directly, which matches the rows
                    // the ListView shows.
                    final BleDevice bleDevice = blelistadapter.getDeviceList().get(position);
                    BleManager.getInstance().connect(bleDevice,
                            new BleGattCallback() {

                                @Override
                                public void onStartConnect() {
                                    // Shows the activity's spinner in place of the gimbal icon,
                                    // and stops any scan still running so it does not overlap the
                                    // connection attempt.
                                    shootActivity.loadingIndicator.setVisibility(View.VISIBLE);
                                    shootActivity.cameraGimbalBluetoothImg.setVisibility(View.INVISIBLE);
                                    if (BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
                                        BleManager.getInstance().cancelScan();
                                    }
                                }

                                @Override
                                public void onConnectFail(BleDevice bleDevice, BleException exception) {
                                    // On failure the spinner is hidden and the icon restored, and
                                    // the only feedback is the toast.
                                    shootActivity.loadingIndicator.setVisibility(View.INVISIBLE);
                                    shootActivity.cameraGimbalBluetoothImg.setVisibility(View.VISIBLE);
                                    shootActivity.showToast(shootActivity.getString(R.string.connect_failure), BaseActivity.ToastStyle.TOAST_ERROR);
                                }

                                @Override
                                public void onConnectSuccess(final BleDevice bleDevice, BluetoothGatt gatt, int status) {

                                    // The device is registered as current before anything else,
                                    // and the activity's checkDevice and gotGimbalStyle are reset.
                                    shootActivity.loadingIndicator.setVisibility(View.GONE);
                                    shootActivity.cameraGimbalBluetoothImg.setVisibility(View.VISIBLE);
                                    shootActivity.cameraGimbalBluetoothImg.setChecked(true);
                                    BleManager.getInstance().setCurrentConnectedDevice(bleDevice, gatt);
                                    shootActivity.checkDevice = 0;
                                    shootActivity.gotGimbalStyle = false;

                                    // After 200 ms on the activity's handler, notifications are
                                    // enabled and observers are told of the connection, in that
                                    // order.
                                    shootActivity.mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            shootActivity.enableReceiveNotify();
                                            ObserverManager.getInstance().notifyObserverConnected(bleDevice);
                                        }
                                    }, 200);
                                }

                                @Override
                                public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                                    // The icon is unchecked and observers are notified; this fires
                                    // for both user-initiated and link-loss disconnects.
                                    shootActivity.cameraGimbalBluetoothImg.setChecked(false);
                                    shootActivity.loadingIndicator.setVisibility(View.GONE);
                                    ObserverManager.getInstance().notifyObserverDisconnected(bleDevice);
                                }
                            });
                    // The popup closes as soon as the connect call returns, before any result
                    // arrives, so the callbacks only touch activity views.
                    blePopupwindow.dismiss();

                }
            });

            // Registered only in scan mode. Closing the popup cancels a scan still in progress.
            blePopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
                        BleManager.getInstance().cancelScan();
                    }
                }
            });
        }


        // Here update() is called before the outside-touch and focus flags are set; those flags
        // apply when showAtLocation shows the window.
        blePopupwindow.setBackgroundDrawable(new BitmapDrawable());
        blePopupwindow.setAnimationStyle(R.style.animation_popwindow_fade);
        blePopupwindow.update();
        blePopupwindow.setOutsideTouchable(true);
        blePopupwindow.setFocusable(true);
        LogUtils.e(TAG,"=========测试蓝牙代码");
        blePopupwindow.showAtLocation(mCameraParent, Gravity.NO_GRAVITY, shootActivity.point.x / 6, shootActivity.point.y / 4);
        return contentView;

    }
    /**
     * Starts a BLE scan through BleManager. Results are written into blelistadapter, so
     * resetDeviceListAndScan must have created it first.
     */
    private void startScan() {

        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                // The list is cleared when the scan starts, whether or not it started
                // successfully, and seeded again with the devices already connected.
                blelistadapter.clearDevice();
                // The list keeps connected devices at its start even though the scan reports only
                // devices that are not connected.
                blelistadapter.addDevice(BleManager.getInstance().getAllConnectedDevice());
            }

            @Override
            public void onLeScan(BleDevice device) {
                super.onLeScan(device);
            }

            @Override
            public void onScanning(BleDevice result) {//获取未连接的设备
                // Results without a name are skipped, so unnamed advertisers never appear in the
                // list.
                if (result != null && result.getName() != null)
                    blelistadapter.addDevice(result);
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                // The final result list is only measured; its devices have already reached the
                // adapter through onScanning.
                int size = scanResultList == null ? 0 : scanResultList.size();

            }
        });
    }

    /**
     * Builds a fresh adapter on every call so a reopened popup starts without stale results, seeds
     * it with the connected devices, then scans. onScanStarted clears and reseeds the same list
     * once the scan begins.
     */
    private void resetDeviceListAndScan() {

        blelistadapter = new BluetoothBLEAdapter(shootActivity);
        // White text is set before the adapter is attached to the list.
        blelistadapter.setTextColor(Color.WHITE);
//        显示所有已连接的设备
        List<BleDevice> allConnectedDevice = BleManager.getInstance().getAllConnectedDevice();
        blelistadapter.addDevice(allConnectedDevice);
        startScan();

    }

    /**
     * Linear search of mListDevices by MAC address string, returning the first match or null. It
     * requires mListDevices, each entry's BluetoothDevice and the argument to be non-null.
     */
    private BleDeviceInfo findDeviceInfo(BluetoothDevice device) {
        for (int i = 0; i < mListDevices.size(); i++) {
            if (mListDevices.get(i).getBluetoothDevice().getAddress().equals(device.getAddress()))
                return mListDevices.get(i);
        }
        return null;
    }


    /**
     * Returns null at once when the adapter is null.
     */
    public BluetoothDevice getDevice(BluetoothAdapter bluetoothAdapter) {
        if (bluetoothAdapter == null) {
            return null;
        }

        // Calls BluetoothAdapter.getConnectionState and BluetoothDevice.isConnected through
        // reflection with setAccessible(true). Any exception from the lookup or the call is
        // caught, logged and turned into a null result.
        try {
            int state = 0;
            Method method = BluetoothAdapter.class.getDeclaredMethod("getConnectionState", (Class[]) null);
            method.setAccessible(true);
            state = (int) method.invoke(bluetoothAdapter, (Object[]) null);
            // Only when the adapter reports STATE_CONNECTED are bonded devices checked, and the
            // first one that reports connected, in the set's iteration order, is returned.
            if (state == BluetoothAdapter.STATE_CONNECTED) {
                LogUtils.i("蓝牙连接状态", "BluetoothAdapter.STATE_CONNECTED");
                Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
                LogUtils.i("蓝牙连接状态", "devices:" + devices.size());

                for (BluetoothDevice device : devices) {
                    // The isConnected method is looked up again for each bonded device before
                    // being invoked on it.
                    Method isConnectedMethod = BluetoothDevice.class.getDeclaredMethod("isConnected", (Class[]) null);
                    isConnectedMethod.setAccessible(true);
                    boolean isConnected = (boolean) isConnectedMethod.invoke(device, (Object[]) null);
                    if (isConnected) {
                        return device;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
