/*
 * Converts dp to pixels.
 */
package com.belsavex.weifeng.utils;

import android.content.Context;

/**
 * Screen unit conversions.
 */
public class DisplayUtils {
    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to nearest: 3dp at density 1.5 gives 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
