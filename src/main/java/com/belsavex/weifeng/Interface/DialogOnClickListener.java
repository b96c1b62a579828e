package com.belsavex.weifeng.Interface;

import android.view.View;

/**
 * The two buttons of a NormalAlertDialog; each receives the clicked view.
 */
public interface DialogOnClickListener {
    void clickLeftButton(View view);

    void clickRightButton(View view);
}
