// Stands in for the camera module's photoview.PhotoViewAttacher (com.geekwfcamera), which no
// registry serves: only the tap interface that the album viewer implements.
package com.geekwfcamera.photoview;

import android.view.View;

public class PhotoViewAttacher {

    /** A single tap on a shown picture, at (x, y) within the view. */
    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }
}
