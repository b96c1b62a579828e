/*
 * Wraps a native object tracker through an opaque long handle created in the constructor. start
 * seeds tracking with a rectangle, track passes OpenCV frames to native code by their native
 * address, and stop and release end the session. mTracking decides whether frames are passed on,
 * and after release a zero handle makes start, stop, track and release do nothing. Results reach
 * the registered Callback through the private onTrack and onDismiss methods.
 */
package com.example.objecttrack;

import org.opencv.core.Mat;

public class Tracker {
    static {
        // This must run before any native method, including createTrack in the constructor.
        System.loadLibrary("native-lib");
    }

    public interface Callback {
        void onStart();
        void onTrack(int left, int top, int right, int bottom, int area, int score);
        void onStop();
        void onDismiss();
    }
    private long mNativeContext;
    private boolean mTracking;
    private Callback mCallback;

    public Tracker() {
        mTracking = false;
        mNativeContext = createTrack();
    }

    public boolean isTracking() {
        return mTracking;
    }

    public void release() {
        if (mNativeContext > 0) {
            nativeRelease(mNativeContext);
            mNativeContext = 0L;
        }
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void start(int x, int y, int w, int h) {
        if (mNativeContext > 0) {
            // mTracking takes the native result, so a failed start also clears an earlier tracking
            // state.
            boolean mTrackStart = nativeStartWithRect(mNativeContext, x, y, w, h);
            if (mTrackStart != mTracking) {
                mTracking = mTrackStart;
            }
        }
    }

    public void stop() {
        if (mNativeContext > 0) {
            // The flag is cleared and onStop is sent only when the native stop reports success.
            if (nativeStop(mNativeContext)) {
                mTracking = false;
                if (mCallback != null) {
                    mCallback.onStop();
                }
            }
        }
    }

    public void track(Mat mat) {
        if (mNativeContext > 0 && mat != null && mTracking) {
            nativeTrackWithPixelBuffer(mNativeContext, mat.getNativeObjAddr());
        }
    }

    private void onStart() {
    }

    // Called from native code with the tracking result
    private void onTrack(int left, int top, int right, int bottom, int area, int score) {
        if (mCallback != null) {
            mCallback.onTrack(left, top, right, bottom, area, score);
        }
    }

    private void onDismiss() {
        if (mCallback != null) {
            mCallback.onDismiss();
        }

    }

    private native long createTrack();
    private native void nativeTrackWithPixelBuffer(long nativeContext, long matAddr);
    private native boolean nativeStartWithRect(long nativeContext, int x, int y, int w, int h);
    private native boolean nativeStop(long nativeContext);
    private native void nativeRelease(long nativeContext);
}
