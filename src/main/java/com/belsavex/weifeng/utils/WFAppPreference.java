/*
 * Names the preference keys the app stores and offers typed get/save wrappers that delegate to
 * UtilsWF, so every key here lives in UtilsWF's private "config" preferences file. Getters return
 * 0, false or an empty string for absent keys, and a key must be read with the same type it was
 * saved with.
 */
package com.belsavex.weifeng.utils;

import android.content.Context;

public class WFAppPreference {
    /**
     * These strings are the stored key names; renaming one orphans values already saved under the
     * old name.
     */
    public static final String START_TIME = "start_time";
    public static final String IS_STRAIGHT = "is_straight";

    public static final String USER_PROTOCOL_AND_POLICY = "user_protocol_and_policy";
    public static final String SHUTTER_DURATION = "ShutterDuration_config";
    public static final String TOTAL_SHOOTING_TIME ="totalShootingTime_config";
    public static final String SELECTED_PRODUCT = "selected_product_config";
    public static final String AXIS_POINT_COUNT = "axisPointCount_config";
    public static final String SHUTTER_INTERVAL = "ShutterInterval_config";
    public static final String AXIS_POINT = "axisPoint_config";
    public static final String ISCONNECTEDWI300 = "isConnectedWi300_config";
    public static final String ISCONNECTEDWI500 = "isConnectedWi500_config";
    public static final String ISCONNECTEDWI710 = "isConnectedWi710_config";
    public static final String ISCONNECTEDWI310 = "isConnectedWi310_config";
    public static final String QUIT_APP_TIME = "quit_app_time";

    /**
     * Reads with a false default; a different default needs UtilsWF.getConstantBoolean's
     * three-argument form.
     */
    public static boolean getBoolean(Context context, String key) {
        return UtilsWF.getConstantBoolean(context, key);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        UtilsWF.saveConstantBoolean(context, key, value);
    }
    public static int getInt(Context context, String key) {
        return UtilsWF.getConstantInt(context, key);
    }

    public static void saveInt(Context context, String key, int value) {
        UtilsWF.saveConstantInt(context, key, value);
    }
    public static void saveLong(Context context, String key, long value) {
        UtilsWF.saveConstantLong(context, key, value);
    }

    public static void saveFloat(Context context, String key, float value) {
        UtilsWF.saveConstantFloat(context, key, value);
    }

    public static float getFloat(Context context, String key) {
        return UtilsWF.getConstantFloat(context, key);
    }
    public static long getLong(Context context, String key) {
        return UtilsWF.getConstantLong(context, key);
    }
    /**
     * Absent keys read as an empty string, not null.
     */
    public static String getStrings(Context context, String key) {
        return UtilsWF.getConstantString(context, key);
    }

    public static void saveStrings(Context context, String key, String value) {
        UtilsWF.saveConstantString(context, key, value);
    }

    private @interface PreferenceStr{

    }
    private @interface PreferenceBool{

    }
    private @interface PreferenceInt{

    }
    private @interface PreferenceLong{

    }
    private @interface PreferenceFloat{

    }
}
