package com.belsavex.weifeng;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.robolectric.shadows.ShadowToast;

/** Reads what the screens show: a TextView's text and the app's styled toast. */
public final class Texts {
    private Texts() {
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The text of the last toast, in the app's toast layout. */
    public static String toastText() {
        return text(ShadowToast.getLatestToast().getView(), R.id.toastcontent);
    }
}
