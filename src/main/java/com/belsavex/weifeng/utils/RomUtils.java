package com.belsavex.weifeng.utils;

import android.os.Build;

/**
 * Tells the phone's maker, for the maker-specific notch checks.
 */
public class RomUtils {

    public static boolean isVivo() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isOppo() {
        return "oppo".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
