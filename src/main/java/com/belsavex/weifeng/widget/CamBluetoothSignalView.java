/*
 * Shows Bluetooth link quality as five bars plus a connected/disconnected label and image. A
 * shared timer reads the RSSI of the currently connected BLE device once a second. The callback
 * passes the value to setBLERssi, which maps it to a bar count and a connection state. While
 * attached, the view is registered as a connection observer, and a disconnect event forces the
 * empty, disconnected display.
 */
package com.belsavex.weifeng.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleRssiCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.observer.Observer;
import com.clj.fastble.observer.ObserverManager;
import com.belsavex.weifeng.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class CamBluetoothSignalView extends LinearLayout implements Observer {

    private final String TAG = "BLEStateView";

    private static final int LEVEL_NONE = 0;
    private static final int LEVEL_1 = 1;
    private static final int LEVEL_2 = 2;
    private static final int LEVEL_3 = 3;
    private static final int LEVEL_4 = 4;
    private static final int LEVEL_5 = 5;

    private Context mContext;
    private ImageView bleImg;

    private View rect1;
    private View rect2;
    private View rect3;
    private View rect4;
    private View rect5;
    private ImageView bleConnectImage;
    private TextView bleConnectStatusTx;

    private ArrayList<View> rects;

    /**
     * Static, so one timer thread serves every instance, and each instance adds its own task to
     * it.
     */
    private static Timer readRssiTimer = new Timer("read_rssi_timer");
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            // Always queries whichever device BleManager currently reports as connected, not a
            // device chosen by this view.
            BleManager.getInstance().readRssi(BleManager.getInstance()
                    .getCurrentConnetedBleDevice(), bleRssiCallback);
        }
    };
    private BleRssiCallback bleRssiCallback = new BleRssiCallback() {
        // Failures are ignored, so the bars and label keep their last state.
        @Override
        public void onRssiFailure(BleException exception) {

        }

        @Override
        public void onRssiSuccess(int rssi) {
            setBLERssi(rssi);
        }
    };

    public CamBluetoothSignalView(Context context) {
        this(context, null);
    }

    public CamBluetoothSignalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CamBluetoothSignalView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CamBluetoothSignalView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        // Polling begins 10 ms after construction and repeats every 1000 ms. This happens before
        // the layout is inflated.
        readRssiTimer.schedule(timerTask, 10, 1000);

        rects = new ArrayList<>();
        // Inflated with no root and then added in one addView call, so the whole layout becomes a
        // single child of this LinearLayout.
        View v = inflate(context, R.layout.cam_signal_view_layout, null);
        rect1 = v.findViewById(R.id.signal_view_level1_tx);
        rect2 = v.findViewById(R.id.signal_view_level2_tx);
        rect3 = v.findViewById(R.id.signal_view_level3_tx);
        rect4 = v.findViewById(R.id.signal_view_level4_tx);
        rect5 = v.findViewById(R.id.signal_view_level5_tx);
        bleConnectStatusTx = v.findViewById(R.id.bluetooth_connect_status_tx);
        bleConnectImage = v.findViewById(R.id.bluetooth_connect_btn_camera_img);

        // List order matters: index i is bar i+1, and setBleSignalVisibility shows the first level
        // entries.
        rects.add(rect1);
        rects.add(rect2);
        rects.add(rect3);
        rects.add(rect4);
        rects.add(rect5);

        addView(v);
    }

    public void setBLERssi(int rssi) {
        // Example: -85 becomes 85, fails < 80, passes < 90, and gives LEVEL_2. Bars 1–2 are then
        // visible, bars 3–5 invisible, and the label reads connected.
        int rssiInteger = Math.abs(rssi);

        int level;
        if (rssiInteger < 40) {
            level = LEVEL_5;
        } else if (rssiInteger < 60) {
            level = LEVEL_4;
        } else if (rssiInteger < 80) {
            level = LEVEL_3;
        } else if (rssiInteger < 90) {
            level = LEVEL_2;
        } else if (rssiInteger < 95) {
            level = LEVEL_1;
        } else {
            level = LEVEL_NONE;
        }
        setBleSignalVisibility(level);

        // Any non-zero level counts as connected, so a reading with magnitude 95 or more shows as
        // disconnected.
        if (level != LEVEL_NONE) {
            bleConnectStatusTx.setText(R.string.connected);
            bleConnectStatusTx.setSelected(true);
            bleConnectImage.setSelected(true);
        } else {
            bleConnectStatusTx.setText(R.string.disconnect);
            bleConnectStatusTx.setSelected(false);
            bleConnectImage.setSelected(false);
        }

    }

    /**
     * Level 0 hides every bar and level 5 shows all five. INVISIBLE rather than GONE keeps the
     * layout width fixed.
     */
    private void setBleSignalVisibility(int level) {
        for (int i = 0; i < level; i++) {
            rects.get(i).setVisibility(VISIBLE);
        }
        for (int i = level; i < rects.size(); i++) {
            rects.get(i).setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ObserverManager.getInstance().addObserver(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ObserverManager.getInstance().deleteObserver(this);
        // The task is scheduled only in the constructor, so once cancelled this view no longer
        // receives timer RSSI updates even if it is attached again.
        timerTask.cancel();
    }

    @Override
    public void disConnected(BleDevice device) {
        // -100 has magnitude 100, which gives LEVEL_NONE: every bar is hidden and the label
        // switches to disconnected.
        setBLERssi(-100);
    }

    @Override
    public void connected(BleDevice device) {

    }
}
