/*
 * Shows a Bluetooth signal-strength icon. setBLERssi sorts an RSSI reading into one of five levels
 * and sends that level as the message code. The handler then maps the code to a drawable. Because
 * the handler holds the view only weakly, a queued message for a view that has been collected does
 * nothing.
 */
package com.belsavex.weifeng.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.belsavex.weifeng.R;

import java.lang.ref.WeakReference;

public class BLESignalStateView extends AppCompatImageView {

    private final String TAG = "BLEStateView";

    private static final int LEVEL_NONE = 0;
    private static final int LEVEL_1 = 1;
    private static final int LEVEL_2 = 2;
    private static final int LEVEL_3 = 3;
    private static final int LEVEL_4 = 4;

    private BLEHandler bleHandler;

    public BLESignalStateView(Context context) {
        this(context, null);
    }

    public BLESignalStateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BLESignalStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The no-argument Handler constructor binds to the looper of the thread building the view,
        // so image changes always run on that thread whatever thread calls setBLERssi.
        bleHandler = new BLEHandler(this);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setBLERssi(int rssi) {
        // RSSI is negative dBm, so the magnitude is compared: -65 becomes 65, fails < 40, passes <
        // 70, and gives LEVEL_3.
        int rssiIngeter = Math.abs(rssi);

        int level;
        if (rssiIngeter < 40) {
            level = LEVEL_4;
        } else if (rssiIngeter < 70) {
            level = LEVEL_3;
        } else if (rssiIngeter < 85) {
            level = LEVEL_2;
        } else if (rssiIngeter < 94) {
            level = LEVEL_1;
        } else {
            level = LEVEL_NONE;
        }
        // Only the level number travels in the message; the drawable choice is made later in
        // handleMessage.
        bleHandler.sendEmptyMessage(level);
    }

    private static class BLEHandler extends Handler {

        private WeakReference<BLESignalStateView> stateViewWeakReference;

        BLEHandler(BLESignalStateView stateView) {
            stateViewWeakReference = new WeakReference<>(stateView);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the view has already been garbage-collected, the message is dropped silently.
            BLESignalStateView stateView = stateViewWeakReference.get();
            if (stateView == null) {
                return;
            }

            switch (msg.what) {
                case LEVEL_4:
                    stateView.setImageResource(R.drawable.ble_level4);
                    break;
                case LEVEL_3:
                    stateView.setImageResource(R.drawable.ble_level3);
                    break;
                case LEVEL_2:
                    stateView.setImageResource(R.drawable.ble_level2);
                    break;
                case LEVEL_1:
                    stateView.setImageResource(R.drawable.ble_level1);
                    break;
                // Covers LEVEL_NONE and any other code that is not a level.
                default:
                    stateView.setImageResource(R.drawable.ble_level_none);
                    break;
            }
        }
    }
}
