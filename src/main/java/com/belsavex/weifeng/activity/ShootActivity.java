/*
 * Runs the camera screen. The mode strip picks one of four modes, and the shutter button branches
 * on it into a single picture, a timed recording ticked by recordTick, or a time-lapse ticked by
 * lapseTick, all on mHandler. onResume opens the camera and listens for gimbal string parameters.
 * onPause stops any recording, lapse and tracking before releasing the camera, so no tick or
 * tracker outlives it. For tracking, a drag on track_rect gives a box that startTracking maps into
 * preview-frame pixels; each preview frame then goes to the Tracker, and each tracked box is
 * mapped back, drawn and turned into yaw and pitch speeds sent by sendGimbalSpeed.
 */
package com.belsavex.weifeng.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belsavex.weifeng.BaseActivity;
import com.belsavex.weifeng.R;
import com.belsavex.weifeng.activity.album.AlbumActivity;
import com.belsavex.weifeng.adapter.CameraResolutionListAdapter;
import com.belsavex.weifeng.adapter.CameraSwitchModeAdapter;
import com.belsavex.weifeng.adapter.IntervalAdapter;
import com.belsavex.weifeng.bluetoothle.clibrary.WFParameters;
import com.belsavex.weifeng.bluetoothle.clibrary.single_tlv_frame;
import com.belsavex.weifeng.bluetoothle.clibrary.single_tlv_message;
import com.belsavex.weifeng.bluetoothle.msghandler.MobileCmdPack;
import com.belsavex.weifeng.manager.GimbalProductManager;
import com.belsavex.weifeng.manager.PopupWindowManager;
import com.belsavex.weifeng.widget.RotateImageView;
import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.example.objecttrack.Tracker;
import com.geekwfcamera.FileOperateUtil;
import com.geekwfcamera.camera.view.CameraContainer;
import com.wang.avi.AVLoadingIndicatorView;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The phone camera with a mobile gimbal: photo, video and the two time-lapse modes, camera
 * settings, the gimbal's Bluetooth link and screens, and object tracking that turns the gimbal.
 * Works without a gimbal too.
 */
public class ShootActivity extends BaseActivity {
    /** The modes, in the order of R.array.camera_modes. */
    public static final int MODE_PHOTO = 0;
    public static final int MODE_VIDEO = 1;
    /**
     * The two lapse modes are the highest values, so mMode >= MODE_STATIC_LAPSE tests for either
     * of them.
     */
    public static final int MODE_STATIC_LAPSE = 2;
    public static final int MODE_DYNAMIC_LAPSE = 3;
    /** Time-lapse choices in seconds: the time between pictures and the time the whole lapse takes. */
    static final double[] LAPSE_INTERVALS = {0.5, 1, 2, 3, 5, 10, 30, 60};
    /**
     * The defaults below take index 1 of each list: a 1 s interval over a 10 s total, which makes
     * 10 pictures.
     */
    static final double[] LAPSE_TOTALS = {5, 10, 30, 60, 120, 300};
    /** Yaw speed of the moving time-lapse: the controller screen's slowest step. */
    private static final short LAPSE_YAW_SPEED = 3;
    /** Speed toward a tracked box at the edge of the picture: the controller screen's fastest step. */
    private static final int TRACK_MAX_SPEED = 15;

    /**
     * onCreate dereferences these views right after super.onCreate, so they must be set by then.
     */
    RelativeLayout mCameraParent;
    ImageView cameraTempAnimTiv;
    CameraContainer cameraContainer;
    View cameraFaceViews;
    RotateImageView cameraBackHomeImg;
    RotateImageView cameraSettingFunctionImg;
    RotateImageView cameraImageQualityImg;
    RotateImageView cameraCameraParamImg;
    public RotateImageView cameraGimbalBluetoothImg;
    ImageView cameraGimbalBatteryImg;
    View cameraHeaderBar;
    LinearLayout cameraSwitchModell;
    LinearLayout cameraSwitchModeStvg;
    TextView dynamicLapseTimeModeStv;
    TextView staticLapseTimeModeStv;
    TextView recordAudioStv;
    TextView takePhotoStv;
    ImageView cameraBtnThumbnail;
    RotateImageView cameraSwitchCameraImg;
    RotateImageView cameraGimbalSettingsImg;
    RotateImageView cameraGimbalControllerImg;
    View cameraBottomBar;
    TextView recordingTime;
    ImageView cameraHandlerShootImg;
    ImageView cameraFocusImg;
    View cameraGriddingScratchablelatex;
    RelativeLayout cameraGriddingSwitchRel;
    View cameraGridSlashView;
    TextView mDelaytimeDJS;
    View mainView;
    View cameraMaskView;
    View trackRect;
    RotateImageView objectTrackImg;

    /** Set to -1 by the popups. */
    public int mOldOrientation = -1;
    /** The screen size, which places the Bluetooth popup. */
    public Point point = new Point();
    /**
     * Set once in onCreate; onResume installs a fresh receive listener on it each time.
     */
    public WFParameters wfParameters;
    /** Shown in place of the Bluetooth icon while connecting. */
    public AVLoadingIndicatorView loadingIndicator;
    /** Reset by the Bluetooth popup on each new connection. */
    public int checkDevice;
    /** Whether the connected device has answered as a mobile gimbal. */
    public boolean gotGimbalStyle;
    /**
     * Created on the thread that builds the activity, so recordTick and lapseTick run there and
     * may update views directly.
     */
    public Handler mHandler = new Handler();

    PopupWindowManager popupWindowManager;
    /**
     * resolutionPopup must hold the shown popup so that its list's item click can dismiss it.
     */
    PopupWindow functionPopup;
    PopupWindow resolutionPopup;
    /**
     * Always one of the four MODE_ values, and changed only through selectMode.
     */
    int mMode = MODE_PHOTO;
    double lapseInterval = LAPSE_INTERVALS[1];
    double lapseTotal = LAPSE_TOTALS[1];
    /**
     * Pictures taken since the current lapse started; shoot resets it to 0.
     */
    private int lapseShots;
    /**
     * True from the shutter press until stopLapse; while set, selectMode ignores mode changes.
     */
    private boolean lapseRunning;
    /**
     * Read from elapsedRealtime, so changing the wall clock during a recording does not disturb
     * the timer.
     */
    private long recordStart;
    /** 0 no grid, 1 the 3x3 grid, 2 the grid with its diagonals. */
    private int gridType;
    /**
     * Null while tracking is off; setTracking creates it on demand and releases it.
     */
    Tracker tracker;
    /**
     * The ACTION_DOWN point, which anchors the box while the finger drags.
     */
    private float touchX;
    private float touchY;
    /** Maps the track_rect view's coordinates to preview frame pixels, and back. */
    private final Matrix viewToFrame = new Matrix();
    /**
     * The inverse of viewToFrame, computed in startTracking and used in onTrack to draw the
     * tracked box in view coordinates.
     */
    private final Matrix frameToView = new Matrix();

    /**
     * Shared by the photo mode and lapseTick; a null path means the picture failed.
     */
    private final CameraContainer.TakePictureListener pictureListener = new CameraContainer.TakePictureListener() {
        @Override
        public void onTakePictureEnd(String path) {
            if (path == null) {
                showToast(getString(R.string.picture_failure), ToastStyle.TOAST_ERROR);
            } else {
                showThumbnail(path);
            }
        }
    };

    /**
     * Reposts itself every second until stopRecording removes it.
     */
    private final Runnable recordTick = new Runnable() {
        @Override
        public void run() {
            // Elapsed time is taken from recordStart, not counted per tick, so late posts do not
            // add up: 125 s shows as 02:05, and minutes are not capped, so 6000 s shows 100:00.
            long seconds = (SystemClock.elapsedRealtime() - recordStart) / 1000;
            recordingTime.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
            mHandler.postDelayed(this, 1000);
        }
    };

    /** One picture each interval until the total is reached; the moving lapse keeps the gimbal turning. */
    private final Runnable lapseTick = new Runnable() {
        @Override
        public void run() {
            // The shot count is recomputed on each tick, so an interval or total changed during a
            // lapse applies at once. Example: 10 s / 0.5 s gives 20 shots; 5 s / 60 s rounds to 0
            // and is raised to 1.
            int total = (int) Math.max(1, Math.round(lapseTotal / lapseInterval));
            // This check runs on the tick after the last picture, so the lapse ends one interval
            // after it.
            if (lapseShots >= total) {
                stopLapse();
                return;
            }
            lapseShots++;
            // Shown as taken/total, for example 3/10.
            recordingTime.setText(lapseShots + "/" + total);
            if (mMode == MODE_DYNAMIC_LAPSE) {
                // The speed is sent again on every tick, not only once, while the moving lapse
                // runs.
                sendGimbalSpeed(LAPSE_YAW_SPEED, (short) 0);
            }
            cameraContainer.takePicture(pictureListener);
            // An interval of 0.5 s reposts after 500 ms.
            mHandler.postDelayed(this, Math.round(lapseInterval * 1000));
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shoot;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindowManager().getDefaultDisplay().getSize(point);
        loadingIndicator = findViewById(R.id.camera_gimbal_loading);
        wfParameters = WFParameters.getInstance(this);
        // The manager receives the camera container and its parent, which it uses to show its own
        // popups.
        popupWindowManager = new PopupWindowManager(this, cameraContainer, mCameraParent);
        // The array index becomes the mode, so this order must match the MODE_ constants.
        final TextView[] modeViews = {takePhotoStv, recordAudioStv, staticLapseTimeModeStv, dynamicLapseTimeModeStv};
        for (int i = 0; i < modeViews.length; i++) {
            final int mode = i;
            modeViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectMode(mode);
                }
            });
        }
        selectMode(MODE_PHOTO);
        // ACTION_DOWN stores the anchor and must return true, or the view receives no further
        // events of the gesture. Every later event, including a move or a cancel, redraws the box
        // from the anchor to the finger, and only ACTION_UP starts tracking.
        trackRect.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchX = event.getX();
                    touchY = event.getY();
                    return true;
                }
                // min and max keep the box's width positive whichever way the finger drags: a down
                // at (300,200) and a move to (100,250) give (100,200,300,250).
                RectF box = new RectF(Math.min(touchX, event.getX()), Math.min(touchY, event.getY()),
                        Math.max(touchX, event.getX()), Math.max(touchY, event.getY()));
                showTrackBox(box);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    startTracking(box);
                }
                return true;
            }
        });
        // Called for every preview frame; frames are copied only while the tracker is running.
        cameraContainer.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                if (tracker != null && tracker.isTracking()) {
                    // NV21: the luma plane and half as many rows of chroma.
                    Camera.Size size = camera.getParameters().getPreviewSize();
                    // For a 1280x720 preview that is 1080 rows of 1280 bytes, or 1,382,400 bytes,
                    // the length of the NV21 buffer.
                    Mat mat = new Mat(size.height * 3 / 2, size.width, CvType.CV_8UC1);
                    mat.put(0, 0, data);
                    tracker.track(mat);
                    // Frees the Mat's native memory on each frame rather than leaving it to
                    // garbage collection.
                    mat.release();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is opened on each resume because onPause releases it.
        if (!cameraContainer.openCamera()) {
            showToast(getString(R.string.camera_open_failure), ToastStyle.TOAST_ERROR);
        }
        // Updates the icon for any connection change made while this screen was hidden.
        cameraGimbalBluetoothImg.setChecked(BleManager.getInstance().isConnected(BleManager.getInstance().getCurrentConnetedBleDevice()));
        // The listener is replaced on each resume, so only the latest one receives parameters.
        wfParameters.setParameterReceiveListener(new WFParameters.ParameterReceiveListener() {
            @Override
            public void floatParamters(single_tlv_message.tlv_param_value_t.ByReference floatParam) {
            }

            @Override
            public void stringParameters(single_tlv_message.tlv_string_param_value_t.ByReference stringParam) {
                // The name the Bluetooth popup asks the gimbal for (board 1, parameter 10).
                if (stringParam.param_addr == 1 && stringParam.param_id == 10 && popupWindowManager.mBluetoothName != null) {
                    popupWindowManager.mBluetoothName.setText(stringParam.getParamValueString());
                }
            }
        });
        // Refreshes the thumbnail, since the album may have changed while this screen was away.
        showLastShot();
    }

    @Override
    protected void onPause() {
        // Recording and the lapse are stopped before releasing the camera, so neither uses it
        // afterwards; setTracking(false) also sends a zero speed if a tracker exists.
        if (cameraContainer.isRecording()) {
            stopRecording();
        }
        if (lapseRunning) {
            stopLapse();
        }
        setTracking(false);
        cameraContainer.releaseCamera();
        super.onPause();
    }

    @Override
    public void onMobileData(single_tlv_frame.Single_Tlv_Message_Typedef.ByReference message) {
        // The gimbal's state report: the device is a mobile gimbal.
        if (message.msgid == 3) {
            // Records the protocol this device speaks; the value 0 is written alongside
            // gotGimbalStyle.
            GimbalProductManager.currProtocol = 0;
            gotGimbalStyle = true;
        }
    }

    @Override
    public void disConnected(BleDevice bleDevice) {
        // The icon is cleared before the base class handles the disconnection.
        cameraGimbalBluetoothImg.setChecked(false);
        super.disConnected(bleDevice);
    }

    void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.camera_back_home_img:
                finish();
                break;
            case R.id.camera_setting_function_img:
                showFunctionPopup();
                break;
            case R.id.camera_image_quality_img:
                showResolutionPopup();
                break;
            case R.id.camera_camera_param_img:
                popupWindowManager.showCameraParamSettings(cameraCameraParamImg);
                break;
            case R.id.camera_gimbal_bluetooth_img:
                popupWindowManager.showBluetoothConnect(BleManager.getInstance().isConnected(BleManager.getInstance().getCurrentConnetedBleDevice()));
                break;
            case R.id.camera_btn_thumbnail:
                startActivity(new Intent(this, AlbumActivity.class));
                break;
            case R.id.camera_switch_camera_img:
                if (!cameraContainer.switchCamera()) {
                    showToast(getString(R.string.switch_camera_failure), ToastStyle.TOAST_ERROR);
                }
                break;
            case R.id.camera_gimbal_settings_img:
                showGimbalSettingsMenu();
                break;
            case R.id.camera_gimbal_controller_img:
                startActivity(new Intent(this, GimbalControllerActivity.class));
                break;
            case R.id.camera_handler_shoot_img:
                shoot();
                break;
            case R.id.camera_gridding_switch_rel:
                // Each tap cycles the grid through 0, 1 and 2 and back to 0.
                gridType = (gridType + 1) % 3;
                // The grid shows for types 1 and 2; the diagonals show only for type 2.
                cameraGriddingScratchablelatex.setVisibility(gridType > 0 ? View.VISIBLE : View.GONE);
                cameraGridSlashView.setVisibility(gridType == 2 ? View.VISIBLE : View.GONE);
                break;
            case R.id.object_track_img:
                // Toggles tracking from the icon's current checked state.
                setTracking(!objectTrackImg.isChecked());
                break;
        }
    }

    /** Marks the mode on the strip; ignored while a video or a time-lapse runs. */
    void selectMode(int mode) {
        if (cameraContainer.isRecording() || lapseRunning) {
            return;
        }
        mMode = mode;
        takePhotoStv.setSelected(mode == MODE_PHOTO);
        recordAudioStv.setSelected(mode == MODE_VIDEO);
        staticLapseTimeModeStv.setSelected(mode == MODE_STATIC_LAPSE);
        dynamicLapseTimeModeStv.setSelected(mode == MODE_DYNAMIC_LAPSE);
    }

    private void shoot() {
        // A single picture; only a refused start is reported here, and a failed capture is
        // reported by pictureListener.
        if (mMode == MODE_PHOTO) {
            if (!cameraContainer.takePicture(pictureListener)) {
                showToast(getString(R.string.picture_failure), ToastStyle.TOAST_ERROR);
            }
        } else if (mMode == MODE_VIDEO) {
            // The same button both starts and stops a video.
            if (cameraContainer.isRecording()) {
                stopRecording();
            } else if (cameraContainer.startRecord()) {
                recordStart = SystemClock.elapsedRealtime();
                recordingTime.setVisibility(View.VISIBLE);
                cameraHandlerShootImg.setSelected(true);
                // post runs the first tick at once, so 00:00 shows as recording starts.
                mHandler.post(recordTick);
            } else {
                showToast(getString(R.string.record_failure), ToastStyle.TOAST_ERROR);
            }
        } else if (lapseRunning) {
            stopLapse();
        } else {
            lapseRunning = true;
            lapseShots = 0;
            recordingTime.setVisibility(View.VISIBLE);
            cameraHandlerShootImg.setSelected(true);
            // Posted at once, so the first picture is taken immediately and the next comes one
            // interval later.
            mHandler.post(lapseTick);
        }
    }

    private void stopRecording() {
        // The tick is removed first, so no timer update runs after the recording stops.
        mHandler.removeCallbacks(recordTick);
        // The returned thumbnail path may be null; the old thumbnail then stays.
        String thumbnail = cameraContainer.stopRecord();
        recordingTime.setVisibility(View.GONE);
        cameraHandlerShootImg.setSelected(false);
        if (thumbnail != null) {
            showThumbnail(thumbnail);
        }
    }

    private void stopLapse() {
        // Removing the callback stops any picture already scheduled.
        mHandler.removeCallbacks(lapseTick);
        lapseRunning = false;
        recordingTime.setVisibility(View.GONE);
        cameraHandlerShootImg.setSelected(false);
        // Only the moving lapse turned the gimbal, so only it needs the zero speed to stop it.
        if (mMode == MODE_DYNAMIC_LAPSE) {
            sendGimbalSpeed((short) 0, (short) 0);
        }
    }

    /** The newest photo or video thumbnail in the album's folders. */
    private void showLastShot() {
        List<File> files = new ArrayList<>();
        for (int type : new int[]{FileOperateUtil.TYPE_IMAGE, FileOperateUtil.TYPE_THUMBNAIL}) {
            // Looks in both the image folder and the video-thumbnail folder, so the newest item of
            // either kind wins.
            List<File> found = FileOperateUtil.listFiles(FileOperateUtil.getFolderPath(this, type, "DCIM/WF"), ".jpg");
            if (found != null) {
                files.addAll(found);
            }
        }
        if (files.isEmpty()) {
            cameraBtnThumbnail.setImageDrawable(null);
            return;
        }
        // The last element is taken as the newest, so this relies on sortList with true ordering
        // the files oldest first.
        FileOperateUtil.sortList(files, true);
        showThumbnail(files.get(files.size() - 1).getAbsolutePath());
    }

    private void showThumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at 1/8 of each side: a 4000x3000 picture becomes 500x375, one 64th of the
        // pixels.
        options.inSampleSize = 8;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // Decoding returns null on a missing or unreadable file; the previous thumbnail then
        // stays.
        if (bitmap != null) {
            cameraBtnThumbnail.setImageBitmap(bitmap);
        }
    }

    /** The mode list and, for the time-lapse modes, the interval and total lists. */
    private void showFunctionPopup() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.camera_function_popup, null);
        final View lapseSettings = contentView.findViewById(R.id.lapse_settings_ll);
        final TextView intervalTv = contentView.findViewById(R.id.lapse_interval_tv);
        final TextView totalTv = contentView.findViewById(R.id.lapse_total_tv);
        intervalTv.setText(getString(R.string.lapse_interval, lapseInterval));
        totalTv.setText(getString(R.string.lapse_total, lapseTotal));
        // The lapse lists show only for modes 2 and 3.
        lapseSettings.setVisibility(mMode >= MODE_STATIC_LAPSE ? View.VISIBLE : View.GONE);

        CameraSwitchModeAdapter modeAdapter = new CameraSwitchModeAdapter(this, getResources().getStringArray(R.array.camera_modes));
        modeAdapter.setOnItemClickListener(new CameraSwitchModeAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, double data) {
                // The adapter passes the chosen position as a double.
                selectMode((int) data);
                // The visibility is computed from mMode, which selectMode leaves unchanged during
                // a run, so it stays in step with the actual mode.
                lapseSettings.setVisibility(mMode >= MODE_STATIC_LAPSE ? View.VISIBLE : View.GONE);
            }
        });
        IntervalAdapter intervalAdapter = new IntervalAdapter(this, LAPSE_INTERVALS, mMode == MODE_STATIC_LAPSE, true);
        intervalAdapter.setOnItemClickListener(new IntervalAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, double data) {
                // lapseTick reads this on its next run, both for the delay and for the shot count.
                lapseInterval = data;
                intervalTv.setText(getString(R.string.lapse_interval, data));
            }
        });
        IntervalAdapter totalAdapter = new IntervalAdapter(this, LAPSE_TOTALS, mMode == MODE_STATIC_LAPSE, false);
        totalAdapter.setOnItemClickListener(new IntervalAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, double data) {
                lapseTotal = data;
                totalTv.setText(getString(R.string.lapse_total, data));
            }
        });
        // Each of the three lists scrolls horizontally.
        setHorizontalList(contentView, R.id.camera_mode_rv, modeAdapter);
        setHorizontalList(contentView, R.id.lapse_interval_rv, intervalAdapter);
        setHorizontalList(contentView, R.id.lapse_total_rv, totalAdapter);
        functionPopup = showPopup(contentView);
    }

    private void setHorizontalList(View contentView, int id, RecyclerView.Adapter adapter) {
        RecyclerView recyclerView = contentView.findViewById(id);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
    }

    /** The camera's picture sizes, the current one marked; a pick applies it. */
    private void showResolutionPopup() {
        final List<Camera.Size> sizes = cameraContainer.getSupportedPictureSizes();
        // Without a size list no popup is shown.
        if (sizes == null) {
            return;
        }
        View contentView = LayoutInflater.from(this).inflate(R.layout.camera_resolution_popup, null);
        ListView listView = contentView.findViewById(R.id.camera_resolution_lv);
        // indexOf matches on width and height and gives -1 when the current size is not listed.
        listView.setAdapter(new CameraResolutionListAdapter(this, sizes, sizes.indexOf(cameraContainer.getPictureSize())));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Applies the size, then closes the popup shown at 814.
                cameraContainer.setPictureSize(sizes.get(position));
                resolutionPopup.dismiss();
            }
        });
        resolutionPopup = showPopup(contentView);
    }

    private PopupWindow showPopup(View contentView) {
        // focusable true lets the popup take touches and the back key.
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A transparent background; together with setOutsideTouchable it lets a tap outside close
        // the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.animationbottom_enterexit);
        popupWindow.showAtLocation(mCameraParent, Gravity.BOTTOM, 0, 0);
        return popupWindow;
    }

    /** The gimbal's own screens: calibration and the two firmware upgrades. */
    private void showGimbalSettingsMenu() {
        PopupMenu menu = new PopupMenu(this, cameraGimbalSettingsImg);
        menu.inflate(R.menu.gimbal_settings_menu);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.gimbal_calibration_item:
                        startActivity(new Intent(ShootActivity.this, CalibrationActivity.class));
                        return true;
                    case R.id.gimbal_upgrade_item:
                        startActivity(new Intent(ShootActivity.this, UpgradeActivity.class));
                        return true;
                    case R.id.gimbal_ymodem_upgrade_item:
                        startActivity(new Intent(ShootActivity.this, ProgramActivity.class));
                        return true;
                }
                // Unknown items are left for other handlers.
                return false;
            }
        });
        menu.show();
    }

    /** Tracking on shows track_rect for the user's box; off stops the tracker and the gimbal. */
    private void setTracking(boolean on) {
        objectTrackImg.setChecked(on);
        trackRect.setVisibility(on ? View.VISIBLE : View.GONE);
        // Clears any box drawn for the previous target whether tracking turns on or off.
        trackRect.getOverlay().clear();
        // The tracker and its callbacks are created only on the first switch-on; turning it on
        // again while one exists only shows the view.
        if (on && tracker == null) {
            tracker = new Tracker();
            tracker.setCallback(new Tracker.Callback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onTrack(int left, int top, int right, int bottom, int area, int score) {
                    RectF box = new RectF(left, top, right, bottom);
                    // The tracker reports in frame pixels; frameToView brings the box back into
                    // track_rect coordinates.
                    frameToView.mapRect(box);
                    showTrackBox(box);
                    // Toward the box: left and up are positive, as on the controller screen.
                    float dx = box.centerX() / trackRect.getWidth() - 0.5f;
                    float dy = box.centerY() / trackRect.getHeight() - 0.5f;
                    sendGimbalSpeed((short) Math.round(-2 * dx * TRACK_MAX_SPEED), (short) Math.round(-2 * dy * TRACK_MAX_SPEED));
                }

                @Override
                public void onStop() {
                    // When the tracker stops or loses the box, the gimbal is halted.
                    sendGimbalSpeed((short) 0, (short) 0);
                }

                @Override
                public void onDismiss() {
                    trackRect.getOverlay().clear();
                    sendGimbalSpeed((short) 0, (short) 0);
                }
            });
        } else if (!on && tracker != null) {
            tracker.stop();
            tracker.release();
            tracker = null;
            sendGimbalSpeed((short) 0, (short) 0);
        }
    }

    /** Starts the tracker on the box, in preview frame pixels. */
    private void startTracking(RectF box) {
        Camera camera = cameraContainer.getCamera();
        // A tap without a drag gives a box under 1 pixel wide or high and is ignored.
        if (tracker == null || camera == null || box.width() < 1 || box.height() < 1) {
            return;
        }
        // The preview is the frame turned by the display orientation, and mirrored for the front camera.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Scales view coordinates to 0..1 so that the rotation and mirroring can pivot on the
        // centre (0.5, 0.5).
        viewToFrame.setScale(1f / trackRect.getWidth(), 1f / trackRect.getHeight());
        // Undoes the display rotation that turned the frame into the preview.
        viewToFrame.postRotate(-cameraContainer.getDisplayOrientation(), 0.5f, 0.5f);
        if (cameraContainer.isFrontCamera()) {
            viewToFrame.postScale(-1, 1, 0.5f, 0.5f);
        }
        // Scales to frame pixels: with no rotation, a back camera and a 1280x720 preview, the
        // view's horizontal middle maps to x 640.
        viewToFrame.postScale(size.width, size.height);
        // The inverse is kept so that tracked boxes come back in the same coordinates.
        viewToFrame.invert(frameToView);
        RectF frameBox = new RectF(box);
        viewToFrame.mapRect(frameBox);
        // The tracker takes the box as left, top, width and height, rounded to whole pixels.
        tracker.start(Math.round(frameBox.left), Math.round(frameBox.top), Math.round(frameBox.width()), Math.round(frameBox.height()));
    }

    private void showTrackBox(RectF box) {
        Drawable drawable = getResources().getDrawable(R.drawable.track_box);
        drawable.setBounds(Math.round(box.left), Math.round(box.top), Math.round(box.right), Math.round(box.bottom));
        // At most one box is drawn on the overlay at a time.
        trackRect.getOverlay().clear();
        trackRect.getOverlay().add(drawable);
    }

    /** Turns the gimbal through the TLV app-control frame. */
    private void sendGimbalSpeed(short yaw, short pitch) {
        // Builds a new control message and frame on each call, so calls share no state.
        single_tlv_message.tlv_app_ctrl_data_t.ByReference ctrl = new single_tlv_message.tlv_app_ctrl_data_t.ByReference();
        ctrl.setApp_action((byte) 0);
        ctrl.yaw_spd = yaw;
        ctrl.pitch_spd = pitch;
        BleManager.getInstance().sendByteData(MobileCmdPack.Tlv_App_Ctrl_Data_Msg_Encode(new single_tlv_frame.Single_Tlv_Message_Typedef.ByReference(), ctrl));
    }
}
