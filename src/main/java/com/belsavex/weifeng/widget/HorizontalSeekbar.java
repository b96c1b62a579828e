package com.belsavex.weifeng.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * 垂直滑动条
 */
public class HorizontalSeekbar extends AppCompatSeekBar {

    private static final String TAG = "VerticalSeekBar";

    public HorizontalSeekbar(Context context) {
        super(context);
    }

    public HorizontalSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HorizontalSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Hands the superclass swapped sizes, so it lays out the track against height as width and
        // width as height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec,
                                          int heightMeasureSpec) {
        // Measures with the specs swapped, then swaps the result back, so the parent's width limit
        // governs the superclass's height and the reverse.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas c) {
        // Turns the canvas a quarter left and shifts it by the view height, so the superclass's
        // swapped layout draws on its side inside the view.
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled, returns false so the touch falls through to the parent.
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // The bar is drawn turned a quarter left: the bottom is 0, the top is the maximum.
                setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
                break;
            case MotionEvent.ACTION_UP:
                // Every release snaps the thumb to the middle by integer division: max 100 gives
                // 50, max 101 gives 50.
                setProgress(getMax()/2);
        }
        // The superclass places the thumb against the real width; lay it out again on its side.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
        // Consumes every event without calling the superclass, which would read the finger across
        // the bar.
        return true;
    }
}
