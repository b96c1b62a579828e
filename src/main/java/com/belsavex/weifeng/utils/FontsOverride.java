/*
 * Swaps a default Typeface face for an asset font.
 */
package com.belsavex.weifeng.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

/**
 * Replaces one of Typeface's static default faces with a font from the assets.
 */
public class FontsOverride {

    public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        // The font loads outside the try, so a load failure is not caught here.
        Typeface regular = Typeface.createFromAsset(context.getAssets(), fontAssetName);
        try {
            Field staticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            // setAccessible is needed because the named field may be private.
            staticField.setAccessible(true);
            // The target is null because the field is static.
            staticField.set(null, regular);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // A missing field is only logged, and the old face stays.
            LogUtils.e("FontsOverride", "setDefaultFont " + e);
        }
    }
}
