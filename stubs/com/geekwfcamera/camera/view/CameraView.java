// Stands in for the camera module's camera.view.CameraView (com.geekwfcamera), which no registry
// serves: the surface the CameraContainer shows the preview on, and its zoom listener.
package com.geekwfcamera.camera.view;

import android.content.Context;
import android.view.SurfaceView;

public class CameraView extends SurfaceView {

    /** Reports the camera's zoom step whenever it changes. */
    public interface ZoomChangeListener {
        void changeSeek(int progress);
    }

    public CameraView(Context context) {
        super(context);
    }
}
