/*
 * Declares only the two-argument constructor that XML inflation uses, so it measures and draws as
 * a plain View.
 */
package com.belsavex.weifeng.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The camera gimbal's battery indicator.
 */
public class BatteryView extends View {
    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
