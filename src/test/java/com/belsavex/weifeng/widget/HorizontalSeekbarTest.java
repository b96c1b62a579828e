/*
 * Checks that HorizontalSeekbar maps a vertical touch position to progress, with the bottom at 0
 * and the top at max, and that releasing sets the middle. The bar is measured and laid out at
 * 40×200 so that touch positions fall on a fixed height.
 */
package com.belsavex.weifeng.widget;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HorizontalSeekbarTest {
    private static void touch(View bar, int action, float y) {
        // Sends each event at the bar's horizontal centre and the given y.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, bar.getWidth() / 2f, y, 0));
    }

    @Test
    public void aDragFromBottomToTopRaisesTheProgressAndAReleaseSetsTheMiddle() {
        HorizontalSeekbar bar = new HorizontalSeekbar(RuntimeEnvironment.getApplication());
        bar.setMax(100);
        bar.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 40, 200);

        touch(bar, MotionEvent.ACTION_DOWN, 180);
        // On the 200-pixel bar, y=180 is 20 px from the bottom, so progress is 20/200 × 100 = 10;
        // y=20 gives 90 the same way.
        assertEquals(10, bar.getProgress());
        touch(bar, MotionEvent.ACTION_MOVE, 20);
        assertEquals(90, bar.getProgress());
        touch(bar, MotionEvent.ACTION_UP, 20);
        // Release moves progress to the middle, 50 of 100, wherever the finger was.
        assertEquals(50, bar.getProgress());
    }
}
