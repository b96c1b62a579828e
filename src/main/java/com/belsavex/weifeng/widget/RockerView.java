/*
 * Draws a translucent base circle that fills the view's smaller side, with a white knob a third of
 * its radius, and turns touches into an angle and distance. onTouchEvent moves the knob through
 * moveKnob, which clamps it and computes both values, then reports them. A Handler-driven clock
 * repeats the report while the knob is held. Release stops the clock after one final report.
 */
package com.belsavex.weifeng.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * On-screen joystick. The listener gets event 1 on each touch event and event 2 every callback
 * cycle while the knob is held, then once more when it is released. The angle is in degrees from
 * +x clockwise (90 is down), the distance in px from the centre, limited to the radius; a knob at
 * the centre reports angle -1 and distance 0.
 */
public class RockerView extends View {
    public static final int EVENT_ACTION = 1;
    public static final int EVENT_CLOCK = 2;

    public interface RockerListener {
        void callback(int eventType, int currentAngle, float currentDistance);
    }

    private RockerListener listener;
    private int callbackCycle = 100;
    private int currentAngle = -1;
    private float currentDistance = 0;
    private float knobX;
    private float knobY;
    private boolean held;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The no-argument Handler binds to the looper of the constructing thread (the UI thread for a
     * view), so clock runs there alongside touch events.
     */
    private final Handler handler = new Handler();

    /**
     * Reposts itself only while held is true. Clearing held before calling run gives exactly one
     * more report and no further posts.
     */
    private final Runnable clock = new Runnable() {
        @Override
        public void run() {
            notifyListener(EVENT_CLOCK);
            if (held) {
                handler.postDelayed(this, callbackCycle);
            }
        }
    };

    public RockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallbackCycle(int ms) {
        callbackCycle = ms;
    }

    public void setListener(RockerListener listener) {
        this.listener = listener;
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                moveKnob(event.getX() - getWidth() / 2f, event.getY() - getHeight() / 2f);
                notifyListener(EVENT_ACTION);
                // Only the first down or move of a gesture starts the clock, so later moves do not
                // stack extra posted copies.
                if (!held) {
                    held = true;
                    handler.postDelayed(clock, callbackCycle);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveKnob(0, 0);
                notifyListener(EVENT_ACTION);
                held = false;
                handler.removeCallbacks(clock);
                // Runs after held is cleared and pending posts are removed, so this is the one
                // final clock report, with angle -1 and distance 0.
                clock.run();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveKnob(float dx, float dy) {
        float distance = (float) Math.hypot(dx, dy);
        float radius = radius();
        // Beyond the radius the offset is scaled back onto the circle in the same direction. With
        // radius 100, (300, 400) has distance 500 and becomes (60, 80) at distance 100.
        if (distance > radius) {
            dx = dx * radius / distance;
            dy = dy * radius / distance;
            distance = radius;
        }
        knobX = dx;
        knobY = dy;
        currentDistance = distance;
        if (distance == 0) {
            currentAngle = -1;
        } else {
            // atan2 gives -180..180 degrees with y growing downward; negatives get 360 added and
            // the cast truncates. For example, (0, -50) gives -90, reported as 270, and (-1, -1)
            // gives -135, reported as 225.
            double degrees = Math.toDegrees(Math.atan2(dy, dx));
            currentAngle = (int) (degrees < 0 ? degrees + 360 : degrees);
        }
        invalidate();
    }

    private void notifyListener(int eventType) {
        if (listener != null) {
            listener.callback(eventType, currentAngle, currentDistance);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window stops the clock without the final report a release sends.
        held = false;
        handler.removeCallbacks(clock);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = radius();
        paint.setColor(Color.argb(0x66, 0xFF, 0xFF, 0xFF));
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx + knobX, cy + knobY, radius / 3, paint);
    }
}
