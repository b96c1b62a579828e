/*
 * Click callbacks for a dialog's content, left and right buttons, each receiving the clicked view.
 */
package com.belsavex.weifeng.Interface;

import android.view.View;

public interface UserPolicyDialogOnClickListener {
    void clickContentButton(View view);

    void clickRightButton(View view);

    void clickLeftButton(View view);

}
